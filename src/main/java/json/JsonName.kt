package json

import com.google.gson.annotations.SerializedName

/** The JSON key of a field, as Gson reads and writes it. */
typealias JsonName = SerializedName

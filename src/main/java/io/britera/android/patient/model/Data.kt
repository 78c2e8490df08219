/*
 * Payload with a user id, name and settings-screen URL. Built without arguments, it has every
 * field null except listItems, which gets a fresh ListItems.
 */
package io.britera.android.patient.model

import json.JsonName

data class Data(
    @JsonName("userId") var userId: String? = null,
    @JsonName("name") var name: String? = null,
    @JsonName("settingScreenUrl") var settingScreenUrl: String? = null,
    @JsonName("listItems") var listItems: ListItems? = ListItems(),
)

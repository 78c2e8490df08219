/*
 * Builds the JSON body for a password change. The caller's token and user id are placed in one
 * flat object with the three strings from the nested PasswordData. PatientChangePasswordScreenView
 * fills PasswordData from its fields, and PatientChangePasswordScreen wraps it here before
 * posting.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public class ResetPasswordRequestBody implements JsonSerializable {

    private final Token userAuthToken;
    private final String userId;
    private final PasswordData passwordData;

    public ResetPasswordRequestBody(Token userAuthToken, String userId, PasswordData passwordData) {
        this.userAuthToken = userAuthToken;
        this.userId = userId;
        this.passwordData = passwordData;
    }

    @Override
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("token", userAuthToken.toString());
        object.addProperty("userId", userId);
        // The nested holder's fields are package-private, so they are read directly. The
        // confirmation is sent under the key passwordConfirmation.
        object.addProperty("currentPassword", passwordData.currentPassword);
        object.addProperty("newPassword", passwordData.newPassword);
        object.addProperty("passwordConfirmation", passwordData.newPasswordConfirmation);
        return object;
    }

    /**
     * Immutable holder for the three strings exactly as typed. It checks nothing itself;
     * PatientChangePasswordScreenView computes the validation message separately and passes it
     * beside this object.
     */
    public static class PasswordData {

        final String currentPassword;
        final String newPassword;
        final String newPasswordConfirmation;

        public PasswordData(String currentPassword,
                            String newPassword,
                            String newPasswordConfirmation) {
            this.currentPassword = currentPassword;
            this.newPassword = newPassword;
            this.newPasswordConfirmation = newPasswordConfirmation;
        }
    }
}

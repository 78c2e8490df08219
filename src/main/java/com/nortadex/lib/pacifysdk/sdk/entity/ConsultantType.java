package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.model.User;

/**
 * Lists the types of consultants.
 */
public enum ConsultantType {

    /**
     * Each constant wraps one User.UserRoleType. The role id and all descriptions come from that
     * wrapped type.
     */
    Diet(User.UserRoleType.Diet),
    Lact(User.UserRoleType.Lact),
    LactAndDiet(User.UserRoleType.LactAndDiet),
    BehavioralHealthCrisis(User.UserRoleType.BehavioralHealthCrisis),
    RelapsePrevention(User.UserRoleType.RelapsePrevention),
    LifelineRecovery(User.UserRoleType.LifelineRecovery),
    SchoolBasedTherapy(User.UserRoleType.SchoolBasedTherapy),
    Custom(User.UserRoleType.Custom);

    private final User.UserRoleType userRoleType;

    ConsultantType(User.UserRoleType userRoleType) {
        this.userRoleType = userRoleType;
    }

    /**
     * Method that returns the role id of consultant.
     * @return  role id of consultant.
     */
    public int getRoleId() {
        return userRoleType.getId();
    }

    /**
     * Method that returns description of user role type of consultant.
     * @return  description of user role type of consultant.
     */
    public String getDescription() {
        return userRoleType.getDescription();
    }

    /**
     * Method that returns plural description of user role type of consultant.
     * @return  plural description of user role type of consultant.
     */
    public String getDescriptionPlural() {
        return userRoleType.getDescriptionPlural();
    }

    /**
     * Method that returns service description of user role type of consultant.
     * @return  service description of user role type of consultant.
     */
    public String getServiceDescription() {
        return userRoleType.getServiceDescription();
    }


    /**
     * Maps a provider role to the constant of the same name. userProviderRole must not be null,
     * and a null role type makes the switch throw NullPointerException.
     */
    public static ConsultantType fromUserProviderRole(User.ProviderRole userProviderRole) {
        switch (userProviderRole.getUserRoleType()) {
            case Lact:
                return ConsultantType.Lact;
            case Diet:
                return ConsultantType.Diet;
            case BehavioralHealthCrisis:
                return ConsultantType.BehavioralHealthCrisis;
            case RelapsePrevention:
                return ConsultantType.RelapsePrevention;
            case LifelineRecovery:
                return ConsultantType.LifelineRecovery;
            case SchoolBasedTherapy:
                return ConsultantType.SchoolBasedTherapy;
            case Custom:
                return ConsultantType.Custom;
        }
        // Reached for any role type without a case above, LactAndDiet included, so callers must
        // handle a null result.
        return null;
    }

}

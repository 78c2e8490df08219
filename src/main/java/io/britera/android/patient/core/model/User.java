/*
 * Holds a user's profile fields, each tagged with a c_2 key string, together with nested types for
 * the user's provider roles, their chart types and the role catalogue. Roles are resolved by id:
 * getUserRole and ProviderRole.getUserRoleType look the stored int up in UserRoleType.fromId,
 * which falls back to Custom. getRoleByCondition scans getProviderRoles for the first match.
 * Several getters pass values through b_2.d or l9.j_2.f instead of returning the field as is, and
 * getDueDateInUTC reinterprets the stored date in a fixed time zone.
 */
package io.britera.android.patient.core.model;

import android.util.Log;

import bd.b_2;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ra.g_2;

import u7.c_2;

public final class User {
    /**
     * Set by parsing the userId string in the long constructor and turned back into text by
     * getUserId. It stays 0 when parsing fails.
     */
    @c_2("id") private long id;
    @c_2("email") private String email;
    @c_2("phone") private String phone;
    @c_2("first_name") private String firstName;
    @c_2("last_name") private String lastName;
    @c_2("state") private String state;
    @c_2("nurse_phone") private String nursePhone;
    /**
     * Stores the raw role number. getUserRole resolves it, so a number with no constant reads back
     * as Custom.
     */
    @c_2("role_id") private int userRole;
    @c_2("role_name") private String roleName;
    /**
     * May be null. getProviderRoles swaps null for an empty list, but getCallRestrictions reads
     * this field directly.
     */
    @c_2("provider_roles_v2") private List<ProviderRole> providerRoles;
    @c_2("show_resource_library") private boolean showResourceLibrary;
    @c_2("show_doula_content") private boolean showDoulaContent;
    @c_2("is_deleted") private boolean isDeleted;
    @c_2("organization") private String organizationName;
    @c_2("organization_id") private String organizationId;
    @c_2("organization_code") private String organizationCode;
    @c_2("signup_code_id") private String signUpCodeId;
    @c_2("medicaid_id") private String medicaidId;
    @c_2("race") private String race;
    /**
     * getDueDateInUTC expects this as yyyy-MM-dd text, while getDueDateAsString returns it
     * unchanged.
     */
    @c_2("due_date") private String dueDate;
    @c_2("birth_wish_list") private String birthWishList;
    @c_2("birth_partner") private String birthPartner;
    @c_2("prenatal_visit") private String prenatalVisit;
    @c_2("feeding_plan") private String feedingPlan;
    @c_2("push_enabled") private boolean pushEnabled;
    /**
     * Kept as a Number so getShareFeedback can tell unset (null) apart from a set value.
     */
    @c_2("share_feedback") private Number shareFeedback;
    @c_2("is_sms_consent_confirmed") private boolean isSmsConsentConfirmed;
    @c_2("auth_data") private Auth0Data authData;
    @c_2("account_creation_date") private String creationTimeInSec;

    public User() {}

    /**
     * Reads dueDate as a calendar date, takes midnight of that day in America/New_York and
     * re-expresses that instant in UTC with no zone suffix. Midnight at UTC-5 in winter gives
     * T05:00:00 of the same day; at UTC-4 in summer it gives T04:00:00.
     */
    public String getDueDateInUTC(){
        try {
            // Define the format of the due_date string
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

            // Parse the due_date string into a LocalDate object
            LocalDate localDate = LocalDate.parse(dueDate, formatter);

            // Combine the local date with the time in time zone
            ZonedDateTime dateTimeInEST = localDate.atStartOfDay(ZoneId.of("America/New_York"));

            // Convert the zoned date time to UTC
            DateTimeFormatter formatterF = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
            ZonedDateTime utcDateTime = dateTimeInEST.withZoneSameInstant(ZoneId.of("UTC"));
            Log.d("getDueDateInUTC: ", "DueDate in UTC "+formatterF.format(utcDateTime));
            return formatterF.format(utcDateTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a null dueDate or text not in yyyy-MM-dd form, ends up here and
        // returns the stored string unconverted.
        return  dueDate;
    }

    /**
     * Returns the first role in list order whose test is true, or l9.j_2.b() when none matches. An
     * exception thrown by the predicate also ends the scan with l9.j_2.b().
     */
    public l9.j_2<ProviderRole> getRoleByCondition(g_2<ProviderRole> stringBooleanFunction){
        try {
            for (ProviderRole providerRole : getProviderRoles()){
                if (stringBooleanFunction.test(providerRole)){
                    return l9.j_2.n(providerRole);
                }
            }
        } catch (Exception e){
            return l9.j_2.b();
        }
        return l9.j_2.b();
    }

    public Boolean getShareFeedback() {
        if(shareFeedback != null ){
            // Truncates before comparing, so 1 and 1.7 give true while 0, 0.5 and 2 give false.
            return shareFeedback.intValue() == 1;
        }
        return null;
    }

    public User(
        String userId,
        String email,
        String phone,
        String firstName,
        String lastName,
        String signUpCodeId,
        Integer userRole,
        boolean pushEnabled,
        String state,
        String organizationName,
        String organizationId,
        String medicaidId,
        String race,
        String nursePhone,
        List<ProviderRole> providerRoles,
        boolean showResourceLibrary,
        boolean showDoulaContent,
        boolean isDeleted,
        String dueDate,
        String birthWishList,
        String birthPartner,
        String prenatalVisit,
        String feedingPlan,
        Number shareFeedback,
        String organizationCode,
        boolean isSmsConsentConfirmed) {
        try {
            // The id is parsed as a long to match the field.
            this.id = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            // a non-numeric id leaves the default id
        }
        this.email = email;
        this.phone = phone;
        this.firstName = firstName;
        this.lastName = lastName;
        // userRole is unboxed here, so a null argument throws NullPointerException.
        this.userRole = userRole;
        this.state = state;
        this.nursePhone = nursePhone;
        this.providerRoles = providerRoles;
        this.showResourceLibrary = showResourceLibrary;
        this.showDoulaContent = showDoulaContent;
        this.isDeleted = isDeleted;
        this.organizationName = organizationName;
        this.organizationId = organizationId;
        this.signUpCodeId = signUpCodeId;
        this.medicaidId = medicaidId;
        this.race = race;
        this.dueDate = dueDate;
        this.birthWishList = birthWishList;
        this.birthPartner = birthPartner;
        this.prenatalVisit = prenatalVisit;
        this.feedingPlan = feedingPlan;
        this.pushEnabled = pushEnabled;
        this.shareFeedback = shareFeedback;
        this.isSmsConsentConfirmed = isSmsConsentConfirmed;
    }

    public l9.j_2<Auth0Data> getAuthData() {
        return l9.j_2.f(authData);
    }
    public void setAuthData(Auth0Data authData) {
        this.authData = authData;
    }

    public String getBirthPartner() {
        return birthPartner;
    }
    public String getBirthWishList() {
        return birthWishList;
    }
    public UserRoleType getCallRestrictions() {
        // Uses only the first provider role. A null list throws NullPointerException and an empty
        // one throws IndexOutOfBoundsException, so at least one role must be set first.
        return UserRoleType.fromId(providerRoles.get(0).getId());
    }
    public l9.j_2<Date> getCreationDate() {
        throw new UnsupportedOperationException("Not implemented feature yet.");
    }
    public String getDueDateAsString() {
        return dueDate;
    }
    public String getEmail() {
        // email, firstName, lastName, phone, medicaidId, race, signUpCodeId and state are passed
        // through b_2.d before being returned. The other string getters return their field
        // unchanged.
        return b_2.d(email);
    }
    public String getFeedingPlan() {
        return feedingPlan;
    }
    public String getFirstName() {
        return b_2.d(firstName);
    }
    public String getLastName() {
        return b_2.d(lastName);
    }
    public String getMedicaidId() {
        return b_2.d(medicaidId);
    }
    public l9.j_2<String> getNursePhone() {
        return l9.j_2.f(nursePhone);
    }
    public String getOrganizationId() {
        return organizationId;
    }
    public OrganizationInfo getOrganizationInfo() {
        // Bundles organizationId and organizationCode. Each getter on the result wraps its own
        // value with l9.j_2.f.
        return new OrganizationInfo(organizationId, organizationCode);
    }
    public String getOrganizationName() {
        return organizationName;
    }
    public String getPhone() {
        return b_2.d(phone);
    }
    public String getPrenatalVisit() {
        return prenatalVisit;
    }
    public List<ProviderRole> getProviderRoles() {
        // Never returns null, which lets getRoleByCondition loop over the result without a check.
        return providerRoles == null ? Collections.emptyList() : providerRoles;
    }
    public boolean getPushEnabled() {
        return pushEnabled;
    }
    public String getRace() {
        return b_2.d(race);
    }
    public l9.j_2<String> getRoleName() {
        return l9.j_2.f(roleName);
    }
    public boolean getShowDoulaContent() {
        return showDoulaContent;
    }
    public boolean getShowResourceLibrary() {
        return showResourceLibrary;
    }
    public String getSignUpCodeId() {
        return b_2.d(signUpCodeId);
    }
    public String getState() {
        return b_2.d(state);
    }
    public String getUserId() {
        // Returns the decimal text of id, so 42 becomes "42" and an unset id gives "0".
        return String.valueOf(id);
    }
    public UserRoleType getUserRole() {
        return UserRoleType.fromId(this.userRole);
    }
    public boolean isDeleted() {
        return isDeleted;
    }
    public boolean isFromOrganization() {
        // Depends only on organizationName; organizationId and organizationCode play no part.
        return organizationName != null;
    }
    public boolean isSmsConsentConfirmed() {
        return isSmsConsentConfirmed;
    }
    public boolean isValid() {
        // Validity rests only on email passing b_2.i; no other field is checked.
        return b_2.i(email);
    }
    public void setIsSmsConsentConfirmed(boolean isSmsConsentConfirmed) {
        this.isSmsConsentConfirmed = isSmsConsentConfirmed;
    }
    public void setNursePhone(String nursePhone) {
        this.nursePhone = nursePhone;
    }
    public void setProviderRoles(List<ProviderRole> providerRoles){
        this.providerRoles = providerRoles;
    }
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Read-only pair of organization id and code. Its constructor is private, so
     * User.getOrganizationInfo is the only place one is created.
     */
    public static final class OrganizationInfo {
        private final String organizationId;
        private final String organizationCode;

        private OrganizationInfo(String organizationId, String organizationCode) {
            this.organizationId = organizationId;
            this.organizationCode = organizationCode;
        }

        public l9.j_2<String> getOrganizationCode() {
            return l9.j_2.f(organizationCode);
        }

        public l9.j_2<String> getOrganizationId() {
            return l9.j_2.f(organizationId);
        }
    }

    /**
     * One entry of providerRoles. name and id identify the role, and the c_2-tagged fields hold
     * per-role display data: line and chart type, phone number, button colour and image URL, plus
     * English and Spanish info and title text.
     */
    public static class ProviderRole implements Serializable {
        private String name;
        private int id;

        @c_2("line_type")
        private String lineType;
        @c_2("chart_type")
        private String chartType;
        @c_2("phone_number")
        private String phoneNumber;
        @c_2("button_background_color")
        private String buttonBackgroundColor;
        @c_2("info_en")
        private String infoEn;
        @c_2("info_es")
        private String infoEs;
        @c_2("button_image_url")
        private String buttonImageUrl;
        @c_2("title_en")
        private String titleEn;
        @c_2("title_es")
        private String titleEs;
        public ProviderRole(String name, int id) {
            this.name = name;
            this.id = id;
        }
        /**
         * True only for ids 9, 10, 11 and 12, the ids of the four UserRoleType constants compared
         * here.
         */
        public boolean isCherokeeRole(){
            return id == UserRoleType.BehavioralHealthCrisis.getId() ||
                    id == UserRoleType.RelapsePrevention.getId() ||
                    id == UserRoleType.LifelineRecovery.getId() ||
                    id == UserRoleType.SchoolBasedTherapy.getId();
        }
        /**
         * Copies the constant's description and id; all display fields stay null.
         */
        public ProviderRole(UserRoleType userRoleType) {
            this.name = userRoleType.description;
            this.id = userRoleType.getId();
        }
        public ProviderRole(String name, int roleId, String lineType, String chartType, String phoneNumber,
                            String buttonBackgroundColor, String infoEn, String infoEs, String buttonImageUrl,
                            String titleEn, String titleEs) {
            this.name = name;
            this.id = roleId;
            this.lineType = lineType;
            this.chartType = chartType;
            this.phoneNumber = phoneNumber;
            this.buttonBackgroundColor = buttonBackgroundColor;
            this.infoEn = infoEn;
            this.infoEs = infoEs;
            this.buttonImageUrl = buttonImageUrl;
            this.titleEn = titleEn;
            this.titleEs = titleEs;
        }
        public String getButtonBackgroundColor() {
            return buttonBackgroundColor;
        }
        public String getButtonImageUrl() {
            return buttonImageUrl;
        }
        public l9.j_2<ProviderRole.ChartType> getChartType() {
            // Resolves the raw chartType text on every call, so null or unrecognised text gives
            // l9.j_2.b().
            return ChartType.fromStringValue(this.chartType);
        }
        public String getChartTypeAsString() {
            return chartType;
        }
        public int getId() {
            return id;
        }
        public String getInfoEn() {
            return infoEn;
        }
        public String getInfoEs() {
            return infoEs;
        }
        public String getLineType() {
            return lineType;
        }
        public String getName() {
            return name;
        }
        public String getPhoneNumber() {
            return phoneNumber;
        }
        public String getTitleEn() {
            return titleEn;
        }
        public String getTitleEs() {
            return titleEs;
        }
        public UserRoleType getUserRoleType() {
            return UserRoleType.fromId(this.id);
        }

        public enum ChartType {
            Default("default"),
            Doula("doula"),
            PostpartumDoula("postpartum_doula");

            final String stringValue;
            ChartType(String stringValue){
                this.stringValue = stringValue;
            }

            public static l9.j_2<ProviderRole.ChartType> fromStringValue(
                    String stringValue) {
                // Matches case-insensitively against each constant's text, so "DOULA" maps to
                // Doula. Null or unmatched text falls through to l9.j_2.b(), since
                // equalsIgnoreCase(null) is false.
                for(ProviderRole.ChartType chartType : ProviderRole.ChartType.values()){
                    if (chartType.stringValue.equalsIgnoreCase(stringValue)){
                        return l9.j_2.n(chartType);
                    }
                }
                return l9.j_2.b();
            }
        }
    }

    /**
     * Role catalogue keyed by numeric id. Number 8 has no constant, so it, like any other unlisted
     * id, resolves to Custom through fromId.
     */
    public enum UserRoleType {
        Patient("Patient", 1),
        Nurse("Nurse", 2),
        Diet("Dietitian", 3),
        Lact("Lactation Consultant", 4),
        Physician("Physician", 5),
        Admin("Admin", 6),
        LactAndDiet("Both (LC & D)", 7),
        BehavioralHealthCrisis("Behavioral Health Crisis", 9),
        LifelineRecovery("Lifeline Recovery", 10),
        RelapsePrevention("Relapse Prevention", 11),
        SchoolBasedTherapy("School-Based Therapy", 12),
        Custom("Custom", Integer.MIN_VALUE);

        private final String description;
        private final int id;
        UserRoleType(String description, int id) {
            this.description = description;
            this.id = id;
        }

        /**
         * Scans values() in declaration order and returns Custom when nothing matches, so the
         * result is never null.
         */
        public static UserRoleType fromId(int id) {
            for (UserRoleType type : UserRoleType.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return Custom;
        }
        public String getDescription() {
            return description;
        }
        public String getDescriptionPlural() {
            return "Lactation Consultants";
        }
        public int getId() {
            return id;
        }
        public String getServiceDescription() {
            return "24/7 LC";
        }
    }
}

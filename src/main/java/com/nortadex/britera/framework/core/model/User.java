/*
 * Models a signed-in user as Gson maps it from the JSON keys named in the SerializedName
 * annotations. Its getters replace nulls with empty strings or wrap them in Optional. The nested
 * ProviderRole holds one line or service the user can reach, UserRoleType maps numeric role ids to
 * named roles, and OrganizationInfo pairs the organization id and code. The authenticity token can
 * come from the JSON, the full constructor or setAuthData, and getAuthToken exposes it only when
 * it is not blank.
 */
package com.nortadex.britera.framework.core.model;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.func.Optional;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class User {
  @SerializedName("id")
  private long id;

  @SerializedName("email")
  private String email;

  @SerializedName("first_name")
  private String firstName;

  @SerializedName("role_id")
  private int userRole;

  @SerializedName("role_name")
  private String roleName;

  @SerializedName("state")
  private String state;

  @SerializedName("nurse_phone")
  private String nursePhone;

  @SerializedName("provider_roles_v2")
  private List<ProviderRole> providerRoles;

  @SerializedName("auth_data")
  private Auth0Data authData;

  @SerializedName("authenticity_token")
  private String authToken;

  @SerializedName("organization_id")
  private String organizationId;

  @SerializedName("organization_code")
  private String organizationCode;

  @SerializedName("account_creation_date")
  private String creationTimeInSec;

  /**
   * The empty constructor lets Gson build an instance and fill the fields by reflection.
   */
  public User() {
  }

  public String getUserId() {
    // The id is a long, so getUserId returns its decimal text: 42 becomes "42", and an id that was
    // never set gives "0".
    return String.valueOf(id);
  }

  public Optional<Token> getAuthToken() {
    // A null, empty or whitespace-only token yields absent rather than an empty Token.
    return StringUtils.isNotBlank(authToken) ? Optional.of(new Token(authToken)) : Optional.<Token>absent();
  }

  /**
   * @return the date, the user was created in the system.
   */
  public Optional<Date> getCreationDate() {
    throw new UnsupportedOperationException("Not implemented feature yet.");
  }

  public String getEmail() {
    return StringUtils.defaultString(email);
  }

  public String getState() {
    return StringUtils.defaultString(state);
  }

  public Optional<String> getRoleName() {
    return Optional.fromNullable(roleName);
  }

  public UserRoleType getUserRole() {
    // An id not listed in UserRoleType, such as 8, comes back as Custom.
    return UserRoleType.fromId(userRole);
  }

  public UserRoleType getCallRestrictions() {
    // Only the first provider role is read, so providerRoles must be non-null and non-empty or
    // this throws.
    return UserRoleType.fromId(providerRoles.get(0).getId());
  }

  public String getFirstName() {
    return StringUtils.defaultString(firstName);
  }

  public Optional<String> getNursePhone() {
    return Optional.fromNullable(nursePhone);
  }

  public void setNursePhone(String nursePhone) {
    this.nursePhone = nursePhone;
  }

  public OrganizationInfo getOrganizationInfo() {
    return new OrganizationInfo(organizationId, organizationCode);
  }

  public void setState(String state) {
    this.state = state;
  }

  public boolean isValid() {
    // A user counts as valid only when the email has non-whitespace text; no other field is
    // checked.
    return StringUtils.isNotBlank(email);
  }

  public List<ProviderRole> getProviderRoles() {
    return providerRoles;
  }

  public void setProviderRoles(List<ProviderRole> providerRoles) {
    this.providerRoles = providerRoles;
  }

  public Optional<Auth0Data> getAuthData() {
    return Optional.fromNullable(authData);
  }

  public void setAuthData(Auth0Data authData) {
    this.authData = authData;
    // authData must be non-null. The stored token is replaced only when authData carries one, so
    // an earlier token survives otherwise.
    if (authData.getAuthenticityToken().isPresent()) {
      authToken = authData.getAuthenticityToken().orNull();
    }
  }

  /**
   * Describes one provider role, with English and Spanish info and title texts plus display data
   * for its button. Gson fills the keys named in the annotations.
   */
  public static class ProviderRole implements Serializable {
    private String name;
    private int id;
    @SerializedName("line_type")
    private String lineType;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("button_background_color")
    private String buttonBackgroundColor;
    @SerializedName("info_en")
    private String infoEn;
    @SerializedName("info_es")
    private String infoEs;
    @SerializedName("button_image_url")
    private String buttonImageUrl;
    @SerializedName("title_en")
    private String titleEn;
    @SerializedName("title_es")
    private String titleEs;

    /**
     * @param name role name
     * @param id   role id
     */
    public ProviderRole(String name, int id) {
      this.name = name;
      this.id = id;
    }

    public ProviderRole(UserRoleType type) {
      // Reads the enum's private description directly, which the enclosing class may access.
      this.name = type.description;
      this.id = type.getId();
    }

    public ProviderRole(String name, int id, String lineType, String phoneNumber, String buttonBackgroundColor,
                        String infoEn, String infoEs, String buttonImageUrl, String titleEn, String titleEs) {
      this.name = name;
      this.id = id;
      this.lineType = lineType;
      this.phoneNumber = phoneNumber;
      this.buttonBackgroundColor = buttonBackgroundColor;
      this.infoEn = infoEn;
      this.infoEs = infoEs;
      this.buttonImageUrl = buttonImageUrl;
      this.titleEn = titleEn;
      this.titleEs = titleEs;
    }

    public int getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getLineType() {
      return lineType;
    }

    public String getPhoneNumber() {
      return phoneNumber;
    }

    public String getButtonBackgroundColor() {
      return buttonBackgroundColor;
    }

    public String getInfoEn() {
      return infoEn;
    }

    public String getInfoEs() {
      return infoEs;
    }

    public String getButtonImageUrl() {
      return buttonImageUrl;
    }

    public String getTitleEn() {
      return titleEn;
    }

    public String getTitleEs() {
      return titleEs;
    }

    public boolean isCherokeeRole() {
      // True only for role ids 9, 10, 11 and 12, the four ids compared here.
      return id == UserRoleType.BehavioralHealthCrisis.getId() ||
          id == UserRoleType.RelapsePrevention.getId() ||
          id == UserRoleType.LifelineRecovery.getId() ||
          id == UserRoleType.SchoolBasedTherapy.getId();
    }

    public UserRoleType getUserRoleType() {
      return UserRoleType.fromId(id);
    }
  }

  public User(String id, String email, String firstName, Integer userRole, Integer role, String state,
              String phone, String nursePhone, List<ProviderRole> providerRoles, String authToken) {

    try {
      // A null or non-numeric id, or one beyond int range, throws NumberFormatException and leaves
      // id at 0.
      this.id = Integer.parseInt(id);
    } catch (NumberFormatException ignored) {
    }

    this.email = email;
    this.firstName = firstName;
    // userRole is unboxed, so passing null throws NullPointerException.
    this.userRole = userRole;
    this.state = state;
    this.nursePhone = nursePhone;
    this.providerRoles = providerRoles;
    if (authToken != null) {
      this.authToken = authToken;
    }
  }

  /**
   * Each constant pairs a display description with the numeric id read from role_id and from
   * ProviderRole. Id 8 has no constant, and Custom uses Integer.MIN_VALUE as its id.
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

    public static UserRoleType fromId(int id) {
      // A linear scan over values() returns the first constant whose id matches and otherwise
      // falls back to Custom, so fromId(Integer.MIN_VALUE) and any unknown id both yield Custom.
      for (UserRoleType userRoleType : values()) {
        if (userRoleType.id == id) {
          return userRoleType;
        }
      }

      return Custom;
    }

    private final String description;

    private final int id;

    UserRoleType(String description, int id) {
      this.description = description;
      this.id = id;
    }

    public String getDescription() {
      return description;
    }

    public int getId() {
      return id;
    }

    public String getDescriptionPlural() {
      return "Lactation Consultants";
    }

    public String getServiceDescription() {
      return "24/7 LC";
    }
  }

  public static final class OrganizationInfo {
    private final String organizationId;
    private final String organizationCode;

    /**
     * Only User builds this, from its two organization fields. Either may be null, which the
     * getters turn into absent.
     */
    private OrganizationInfo(String organizationId, String organizationCode) {
      this.organizationId = organizationId;
      this.organizationCode = organizationCode;
    }

    public Optional<String> getOrganizationId() {
      return Optional.fromNullable(organizationId);
    }

    public Optional<String> getOrganizationCode() {
      return Optional.fromNullable(organizationCode);
    }
  }
}

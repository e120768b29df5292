/*
 * Holds the app's fixed configuration strings: an app tag, a version, bare host roots and the full
 * endpoint addresses of the remote service. Every member is a compile-time String constant. A
 * class that implements the interface can use these constants without qualification. Their values
 * are inlined into callers at compile time, so after a change here, callers must be recompiled to
 * see the new value.
 */
package com.jalrirex.spp;

public interface SppaConstant {
    
 // 配置
    public static final String app = "PARTNERAPP";
    
    public static final String APP_VERSION = "1.1.1";
    public static final String IP100 = "http://192.168.1.100";
    public static final String IP138 = "http://192.168.1.138";
    /**
     * Base of the portal pages. The forgot-password, terms and about addresses below are built by
     * appending a page name to it, so changing this value moves all three.
     */
    public static final String IPBASE = "http://mobile.clinic.example/Portal";
    public static final String GOOGLE_WEATHER_API = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/Weather";
    /**
     * Login, register and the two archive form posts use https, while most other endpoints here
     * use plain http. Keep each scheme as it is when editing the host.
     */
    public static final String JALRIREX_URL_LOGIN = "https://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/UserLoginFormPost";
    public static final String JALRIREX_URL_REGISTER = "https://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/UserRegistryFormPost";
    public static final String JALRIREX_URL_NEAR = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/NearHospitalFromPost";
    public static final String JALRIREX_URL_NEAR_TV = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/NearHospitalFromPostTV";
    public static final String JALRIREX_URL_ADDARCHIVESFROMPOST = "https://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/AddArchivesFromPost";
    public static final String JALRIREX_URL_UPDATEARCHIVESFROMPOST = "https://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/UpdateArchivesFromPost";
    /**
     * Ends with a slash, so a segment appended directly yields a path beneath it. Constants
     * without the trailing slash would need one added before a segment.
     */
    public static final String JALRIREX_URL_ARCHIVES = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/Archives/";
    public static final String JALRIREX_URL_USERQUERY = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/UserQuery/";
    public static final String JALRIREX_URL_NEARDETAIL = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/NearHospitalDetail/";
    public static final String JALRIREX_URL_SYMPTOMS = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/Symptoms/";
    public static final String JALRIREX_URL_DISEASE = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/Disease/";
    public static final String JALRIREX_URL_DISEASEDETAIL = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/DiseaseDetail/";
    public static final String JALRIREX_URL_COLLECT = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/Collection/";
    public static final String JALRIREX_URL_HEALTHTIPS = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/HealthTips/";
    public static final String JALRIREX_URL_PATENTS = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/similarpatientsNew/";
    public static final String JALRIREX_URL_ATTENTION = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/Attention/";
    public static final String JALRIREX_URL_RANDINGS = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/Rankings";
    public static final String JALRIREX_URL_COMMENTS = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/CommentNew/";
    /**
     * Same string as JALRIREX_URL_DISEASELIST. The two are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String JALRIREX_URL_BASE = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/";
    public static final String JALRIREX_URL_UPDATEUSER = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/UserUpdateFormPost";
    public static final String JALRIREX_URL_COMMENTSNEW = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/AddCommentNew";
    public static final String JALRIREX_URL_Notifications = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/Notification/";
    public static final String JALRIREX_URL_SEARCHSYMPTOMSLIST = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/SearchSymptomsList";
    public static final String JALRIREX_URL_SEARCHDISEASELIST = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/SearchDiseaseList";
    public static final String JALRIREX_URL_SEARCHNEARLIST = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/SearchNearList";
    /**
     * A key name, not an address.
     */
    public static final String WCC_KEYWORD = "PRODUCT_URL";
    /**
     * Points at a different host from the service endpoints around it.
     */
    public static final String JALRIREX_URL_DEFAULTS = "http://stage.defaults.example/static/defaults/android/stageDefaults_1_0_2.json";
    public static final String JALRIREX_URL_CLIENTDOWNLOAD = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/ClientDownload";
    public static final String JALRIREX_URL_ADDCOLLECTION = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/AddCollection";
    public static final String JALRIREX_URL_DISEASELIST = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/";
    /**
     * Concatenation of constants, so it remains a compile-time constant and is inlined like the
     * plain literals.
     */
    public static final String JALRIREX_URL_FORPASS = IPBASE + "/ForgotPassword.aspx";
    public static final String JALRIREX_URL_FEEKBACK = "http://mobile.clinic.example/WcfRestDataSrv/MHDoctorSrv/FeekBack";
    /**
     * Host root that the two api addresses below append their paths to. The other endpoints repeat
     * this host as literal text, so a host change must edit both forms.
     */
    public static final String IPmobile = "http://mobile.clinic.example";
    public static final String JALRIREX_URL_TERMS = IPBASE + "/Legal.aspx";
    public static final String JALRIREX_URL_ABOUT = IPBASE + "/AboutMe.aspx";
    public static final String JALRIREX_URL_Body = IPmobile + "/api/users/";
    public static final String JALRIREX_URL_PERSONALGRID = IPmobile + "/api/presonal/";
    /**
     * Bare host with no path, like IP100 and IP138. This interface never combines it with a path.
     */
    public static final String IP110 = "http://203.0.113.56";
    public static final String IP222 = "http://203.0.113.80";
}

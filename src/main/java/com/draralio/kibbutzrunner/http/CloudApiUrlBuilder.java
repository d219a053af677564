/*
 * Builds absolute URLs for the runner's server API by filling the path templates below with
 * Spring's UriComponentsBuilder and putting the server address from a system property in front.
 * Each method follows the same steps: parse the template, add any query parameters, build, expand
 * the {placeholders} with the given values, then encode. Values are therefore substituted before
 * percent-encoding, and the encoded path and query are appended to serverURL. All members are
 * static and the class holds no state beyond these constants.
 */
package com.draralio.kibbutzrunner.http;

import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class CloudApiUrlBuilder {

    private static final String  API_BASE_URI = "/api/agents";
    private static final String ALPHA_BASE_URL = API_BASE_URI + "/alpha";
    private static final String resultsForAddonGetURI = API_BASE_URI + "/execution_results/{id}/addon";
    private static final String runTimeDataURI = API_BASE_URI + "/run_time_data/{parameterName}";
    private static final String runTimeDataParamURI = API_BASE_URI + "/run_time_data/variable";
    private static final String emailAPIURI = API_BASE_URI + "/emails";
    private static final String mailboxAliasMessagesURI = API_BASE_URI + "/mail_box_alias_messages/{aliasEmail}";
    private static final String ocrTextPointsURI = API_BASE_URI + "/ocr-text-points";
    private static final String findImageURI = API_BASE_URI + "/ocr-text-points/find-image-coordinates";
    private static final String cicdCredentialsUrl = API_BASE_URI + "/cicd_credentials/{executionResultId}";
    private static final String junitReportURI = API_BASE_URI + "/junit_reports/{testCaseResultId}";
    private static final String alphaGenerateUrl = ALPHA_BASE_URL + "/generation/generate";
    /**
     * Read once when the class is initialised, so the TS_APP_SERVER_URL system property must be
     * set before any method here is first used; later changes to the property are not seen. It is
     * joined to each path by plain concatenation, and every path starts with "/", so a trailing
     * slash here would produce "//".
     */
    private static final String serverURL = System.getProperty("TS_APP_SERVER_URL");

    /**
     * For id 42 and type "x" this yields serverURL +
     * "/api/agents/execution_results/42/addon?resultType=x", with the id filling {id} through
     * expand.
     */
    public static String resultsForAddonURI(Long executionRunResultId, String type) {
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(resultsForAddonGetURI)
                .queryParam("resultType", type)
                .build()
                .expand(executionRunResultId)
                .encode();

        return serverURL + uriComponents.toUriString();
    }

    /**
     * Each value in queryParams becomes a query pair, and parameterName fills {parameterName}
     * before encoding. The '+' replacement runs over the whole encoded string, path included, so a
     * value "a+b" in either the name or a query value arrives as "a%2Bb".
     */
    public static String runTimeDataURL(String parameterName, MultiValueMap<String, String> queryParams) {
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(runTimeDataURI)
                .queryParams(queryParams)
                .build()
                .expand(parameterName)
                .encode();
        // encode() leaves '+' untouched, which would otherwise be read as a space
        return serverURL + StringUtils.replace(uriComponents.toUriString(), "+", "%2B");
    }

    /**
     * Unlike runTimeDataURL there is no placeholder to expand and no '+' replacement, so a '+' in
     * a query value is sent as it stands.
     */
    public static String runTimeNewDataURL(MultiValueMap<String, String> queryParams) {
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(runTimeDataParamURI)
                .queryParams(queryParams)
                .build()
                .encode();

        return serverURL + uriComponents.toUriString();
    }

    /**
     * This method and the other fixed-path methods skip expand because their templates have no
     * placeholders; encode then leaves the plain ASCII path unchanged.
     */
    public static String getEmailsURI() {
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(emailAPIURI)
                .build()
                .encode();
        return serverURL + uriComponents.toUriString();
    }

    /**
     * The alias email is expanded into the path and then encoded; '@' is legal in a path segment
     * and stays as it is, while characters such as spaces become percent escapes.
     */
    public static String getMailboxAliasMessagesURI(String aliasEmail){
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(mailboxAliasMessagesURI)
                .build()
                .expand(aliasEmail)
                .encode();
        return serverURL + uriComponents.toUriString();

    }

    public static String getOcrTextPointsURI(){
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(ocrTextPointsURI)
                .build()
                .encode();
        return serverURL + uriComponents.toUriString();
    }

    public static String getFindImageURI() {
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(findImageURI)
                .build()
                .encode();
        return serverURL + uriComponents.toUriString();
    }

    /**
     * executionResultId fills {executionResultId}, and a Long expands to its decimal text, so 7
     * gives ".../cicd_credentials/7".
     */
    public static String getCICDCredentialsURI(Long executionResultId){
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(cicdCredentialsUrl)
                .build()
                .expand(executionResultId)
                .encode();
        return serverURL + uriComponents.toUriString();
    }


    /**
     * The argument fills the {testCaseResultId} placeholder, since expand binds values by position
     * rather than by name.
     */
    public static String getJunitReportsURI(Long executionResultId) {
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(junitReportURI)
                .build()
                .expand(executionResultId)
                .encode();
        return serverURL + uriComponents.toUriString();
    }


    /**
     * The path comes from ALPHA_BASE_URL, giving "/api/agents/alpha/generation/generate" after the
     * server prefix.
     */
    public static String getAlphaGenerationUrl() {
        UriComponents uriComponents = UriComponentsBuilder
                .fromUriString(alphaGenerateUrl)
                .build()
                .encode();
        return serverURL + uriComponents.toUriString();
    }
}

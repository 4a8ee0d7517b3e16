/*
 * Holds the agreements response: a code and an error message around one DataBean, whose nine
 * string fields carry an agreement version and eight URL strings.
 */
package com.talnelin.dispatcher.bean;

public class AgreementsResponse {

    public String code;
    public DataBean data;
    public String errmsg;

    public static class DataBean {

        public String agreement_version;
        public String logout_protocol_url;
        public String personal_information_url;
        public String privacy_agreement_url;
        public String privacy_digest_url;
        public String register_agreement_url;
        public String service_agreement_url;
        public String share_list_url;
        public String user_account_info_url;
    }
}

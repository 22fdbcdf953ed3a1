/*
 * Builds and reads the encrypted URLs the relay uses. encryptUrl appends an ecp_token parameter
 * taken from TokenHolder (or "mapp"), and optionally encodeData=true, then Blowfish-encrypts the
 * URL with the fixed key. csg_message reverses this with decryptUrl, takes the token back out with
 * getEcpToken and uses it as the key for decryptData. buildResponseXml and getResponseJson wrap
 * and unwrap the relayed answer in the MESSAGE element.
 */
package com.syrotro.ecp.core.ws.util;

import com.syrotro.ecp.core.ws.cons.WebserviceConst;
import com.syrotro.ecp.framework.security.Blowfish;
import com.syrotro.ecp.framework.token.TokenHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExternalUtil {

    /**
     * One cipher built from the fixed key serves both encryptUrl and decryptUrl, so both ends must
     * share the constant.
     */
    private static final Blowfish URL_CIPHER = new Blowfish(WebserviceConst.EXTERNAL_URL_ENCODE_KEY);

    private static final boolean isEncode = "true".equalsIgnoreCase(System.getProperty(WebserviceConst.MAPP_EXTERNAL_DATA_ENCODE));

    private static final String ECP_TOKEN_KEY = "ecp_token=";

    public static String encryptUrl(String url){
        if(url == null){
            return null;
        }
        String token = TokenHolder.INSTANCE.getToken();
        if(token == null || token.trim().length()==0){
            token = WebserviceConst.MAPP_EMPTY_TOKEN;
        }
        // An existing ecp_token= is kept; otherwise it is added with ? or &. For example, with
        // token abc, "/p" becomes "/p?ecp_token=abc" and "/p?x=1" becomes "/p?x=1&ecp_token=abc".
        if(url.indexOf(ECP_TOKEN_KEY) == -1){
            if(url.indexOf("?") == -1){
                url +="?"+ECP_TOKEN_KEY+token;
            }else{
                url += "&"+ECP_TOKEN_KEY+token;
            }
        }
        if(isEncode) {
            url = encodeUrl(url);
        }
        return URL_CIPHER.encryptString(url);
    }

    public static String decryptUrl(String url){
        if(url == null){
            return null;
        }
        return URL_CIPHER.decryptString(url);
    }

    public static String encryptData(String data,String key){
        if(data == null || key == null){
            return null;
        }
        return new Blowfish(key).encryptString(data);
    }

    public static String decryptData(String data,String key){
        if(data == null || key == null){
            return null;
        }
        return new Blowfish(key).decryptString(data);
    }
    
    public static String getEcpToken(String url){
        if(url == null || url.trim().length() == 0){
            return WebserviceConst.MAPP_EMPTY_TOKEN;
        }
        int index = url.indexOf(ECP_TOKEN_KEY);
        if(index == -1){
            return WebserviceConst.MAPP_EMPTY_TOKEN;
        }
        // Takes the text after the first ecp_token= up to the next &, so "/p?ecp_token=abc&x=1"
        // gives abc; with no following & the rest of the string is returned.
        String token = url.substring(index+ECP_TOKEN_KEY.length());
        index = token.indexOf("&");
        if(index == -1){
            return token;
        }
        return token.substring(0,index);
    }


    public static String encodeUrl(String url){
        if(url == null || url.trim().length() <= 0){
            return null;
        }
        if(url.indexOf("?")==-1) {
            url += "?" + WebserviceConst.EXTERNAL_DATA_ENCODE_PARAMETER;
        }else{
            url += "&" + WebserviceConst.EXTERNAL_DATA_ENCODE_PARAMETER;
        }
        return url;
    }

    public static String buildResponseXml(String vssid,String data){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeString = sdf.format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><ROOT><VSSID>");
        // CODE is always 00; vssid and data are inserted as given, and the time is the local clock
        // formatted to the second.
        sb.append(vssid).append("</VSSID><CODE>00</CODE><MESSAGE>");
        sb.append(data).append("</MESSAGE><TIME>").append(timeString).append("</TIME></ROOT>");
        return sb.toString();
    }

    public static String getResponseJson(String responseXml){
        if(responseXml == null || responseXml.trim().length() == 0){
            return null;
        }
        String messageStart = "<MESSAGE>";
        String messageEnd = "</MESSAGE>";
        String json = null;
        // Returns the text between the start and end markers, so the XML from buildResponseXml(v,
        // "{}") yields {}; returns null when the end marker is missing or does not come after the
        // computed start.
        int beginIndex = responseXml.indexOf(messageStart)+messageStart.length();
        int endIndex = responseXml.indexOf(messageEnd);
        if(beginIndex > 0 && endIndex > 0 && endIndex > beginIndex){
            json = responseXml.substring(beginIndex,endIndex);
        }
        return json;
    }
}

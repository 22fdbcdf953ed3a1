/*
 * Spring component that calls the Aliyun STS AssumeRole API to obtain temporary credentials for a
 * role session. The shorter overloads fill in defaults: a duration of 3600 seconds, and region,
 * access key id, secret and role ARN read from the ecp.unstructure.oss.sts.* properties. All of
 * them funnel into the six-argument method. That method builds a DefaultAcsClient, optionally
 * registers a custom STS endpoint and sends the request. Server and client exceptions are logged
 * and produce a null result, so callers must check for null.
 */
package com.syrotro.ecp.component.unstructure.oss;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.sts.model.v20150401.AssumeRoleRequest;
import com.aliyuncs.sts.model.v20150401.AssumeRoleResponse;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class StsServiceClient {
    
    private static final String STS_ENDPOINT = "ecp.unstructure.oss.sts.endpoint";
    private static final String STS_REGIONID = "ecp.unstructure.oss.sts.regionId";
    private static final String STS_ACCESSKEYID = "ecp.unstructure.oss.sts.accessKeyId";
    private static final String STS_ACCESSKEYSECRET = "ecp.unstructure.oss.sts.accessKeySecret";
    private static final String STS_ROLEARN = "ecp.unstructure.oss.sts.roleArn";
    
    private static final IEcpLog LOG = EcpLogFactory.getLog(StsServiceClient.class);
    
    @Autowired
    private Environment environment;

    public AssumeRoleResponse getAcsResponse(String roleSessionName) {
        // 3600 seconds, a one-hour credential lifetime.
        Long durationSeconds = 3600L;
        return getAcsResponse(roleSessionName, durationSeconds);
    }
    
    public AssumeRoleResponse getAcsResponse(String roleSessionName, Long durationSeconds) {
        // Absent properties become empty strings rather than null before they reach the profile.
        String regionId = environment.getProperty(STS_REGIONID, "");
        String accessKeyId = environment.getProperty(STS_ACCESSKEYID, "");
        String secret = environment.getProperty(STS_ACCESSKEYSECRET, "");
        String roleArn = environment.getProperty(STS_ROLEARN, "");
        return getAcsResponse(regionId, accessKeyId, secret, roleArn, roleSessionName, durationSeconds);
    }
    
    public AssumeRoleResponse getAcsResponse(String regionId, String accessKeyId, String secret, String roleArn, String roleSessionName) {
        Long durationSeconds = 3600L;
        return getAcsResponse(regionId, accessKeyId, secret, roleArn, roleSessionName, durationSeconds);
    }
    
    /**
     * Builds a new profile and client on each call; the region is used both for the profile and
     * for the request.
     */
    public AssumeRoleResponse getAcsResponse(String regionId, String accessKeyId, String secret, String roleArn, String roleSessionName, Long durationSeconds) {
        //构建一个 Aliyun Acs Client, 用于发起请求
        //构建 Acs 非OSS Service， 例如 RAM，STS， 需要使用此 Client
        DefaultProfile profile = DefaultProfile.getProfile(regionId, accessKeyId, secret);
        IAcsClient client = new DefaultAcsClient(profile);

        //构造 AssumeRole 请求
        AssumeRoleRequest request = new AssumeRoleRequest();
        request.setRegionId(regionId);
        request.setRoleArn(roleArn);
        request.setRoleSessionName(roleSessionName);
        request.setDurationSeconds(durationSeconds);

        AssumeRoleResponse acsResponse = null;
        try {
            // Read on each call. When set, it is registered for product "Sts" under the region id
            // before the request is sent. The registration goes through the static
            // DefaultProfile.addEndpoint, not through this profile instance.
            String endpoint = environment.getProperty(STS_ENDPOINT);
            if (endpoint != null && !endpoint.isEmpty()) {
                DefaultProfile.addEndpoint(regionId, regionId, "Sts", endpoint);
            }
            acsResponse = client.getAcsResponse(request);
            return acsResponse;
        } catch (ServerException e) {
            // ServerException is a subclass of ClientException, so this catch must come first.
            // Both branches only log and fall through to the null return.
            if(LOG.isErrorEnabled()) {
                LOG.error("sts 服务端异常", e);
            }
        } catch (ClientException e) {
            if(LOG.isErrorEnabled()) {
                LOG.error("客户端异常", e);
            } 
        }
        // Reached only after a caught ServerException or ClientException; a successful call
        // returns inside the try.
        return null;
    }

}

/*
 * Refreshes org-code allocations for each known service when the MappConst switch is on. It takes
 * service names from OrgCodeUtil and locks each name in turn. It then asks the Register singleton
 * for that service's live instances and lets OrgCodeUtil.recycle reconcile allocations against
 * them. Services that report no instances are collected and handed together to
 * OrgCodeUtil.recycleAll once the loop ends.
 */
package com.syrotro.ecp.core.mapp.sheduler;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.service.Register;
import com.syrotro.ecp.core.mapp.util.OrgCodeUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.lock.LockUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCodeTask {
    private static final Logger LOG = LoggerFactory.getLogger(OrgCodeTask.class);

    public void orgCodeRefresh() {
        if (!MappConst.orgCodeRefreshEnabled()) {
            return;
        }

        final List<String> serverNames = OrgCodeUtil.getServiceNameList();
        final List<String> deadServices = new ArrayList<String>();
        if (serverNames != null && serverNames.size() > 0) {
            for (String serverName : serverNames) {
                Register registClient = Register.INSTANCE;
                if (registClient == null) {
                    // Returning here leaves the loop before the recycleAll step, so services
                    // already found without instances are not passed on in this run.
                    return;
                }
                try {
                    // The continue taken for a dead service still runs the finally block, so each
                    // lock taken here is released. An exception for one service is logged and the
                    // loop moves on to the next name.
                    LockUtil.lock(serverName);
                    List<ServerInfo> instanceInfo = registClient.getInstanceInfo(serverName);
                    if (instanceInfo == null || instanceInfo.size() == 0) {
                        deadServices.add(serverName);
                        continue;
                    }
                    OrgCodeUtil.recycle(serverName, instanceInfo);
                } catch (Exception e) {
                    LOG.error("orgCodeRefresh error", e);
                } finally {
                    LockUtil.unlock(serverName);
                }
            }
        }
        if (deadServices.size() > 0) {
            OrgCodeUtil.recycleAll(deadServices);
        }
    }

}

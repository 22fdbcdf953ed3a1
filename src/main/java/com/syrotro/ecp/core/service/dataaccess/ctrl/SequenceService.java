/*
 * Handles writes of SequenceInfo records through POST endpoints. Each endpoint picks a storage
 * route from a system property read when the instance is created. The value "0", the default, uses
 * the Spring Data repository, "1" and "2" call the DAO's JDBC and Spring JDBC methods, and any
 * other value calls the DAO's generic method. Insert, update and delete read separate properties,
 * so each can take a different route, and every endpoint returns a sid string.
 */
package com.syrotro.ecp.core.service.dataaccess.ctrl;

import com.syrotro.ecp.core.service.dataaccess.dao.SequenceDao;
import com.syrotro.ecp.core.service.dataaccess.dao.SequenceRepository;
import com.syrotro.ecp.framework.rest.DynamicService;
import com.syrotro.ecp.service.data.model.SequenceInfo;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.UuidUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@DynamicService
@RestController
@RequestMapping("/service/sequence")
public class SequenceService {
    private static final IEcpLog LOG = EcpLogFactory.getLog(SequenceService.class);
    @Autowired
    private SequenceDao<String> dao;
    @Autowired
    private SequenceRepository sequenceRespository;

    private SequenceService() {
    }

    /**
     * Each property is read once per instance; every value other than "0", "1" or "2" falls to the
     * last branch.
     */
    private String insertType = System.getProperty("Sequence.insert", "0");
    private String updateType = System.getProperty("Sequence.update", "0");
    private String delType = System.getProperty("Sequence.delete", "0");

    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    public String add(@RequestBody SequenceInfo model) {
        String sid = model.getSid();
        // A missing sid is filled with a new UUID before saving, so the returned value is the key
        // the record was stored under, whichever route runs.
        if (StringUtil.isEmpty(sid)) {
            sid = UuidUtil.newUUID();
            model.setSid(sid);
        }
        if ("0".equals(insertType)) {
            try {
                this.sequenceRespository.save(model);
            } catch (Throwable e) {
                // Repository errors are logged and rethrown unchanged, so the caller still sees
                // the failure; the DAO routes do no logging here.
                if (LOG.isErrorEnabled()) {
                    LOG.error("新增失败:" + e.getMessage());
                }
                throw e;
            }
        } else if ("1".equals(insertType)) {
            this.dao.insertJdbc(model);
        } else if ("2".equals(insertType)) {
            this.dao.insertSpringJdbc(model);
        } else {
            this.dao.insert(model);
        }

        return sid;
    }

    @RequestMapping(value = "/update", method = RequestMethod.POST)
    @ResponseBody
    public String update(@RequestBody SequenceInfo model) {
        if ("0".equals(updateType)) {
            try {
                this.sequenceRespository.save(model);
            } catch (Throwable e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("更新失败:" + e.getMessage());
                }
                throw e;
            }
        } else if ("1".equals(updateType)) {
            this.dao.updateJdbc(model);
        } else if ("2".equals(updateType)) {
            this.dao.updateSpringJdbc(model);
        } else {
            this.dao.update(model);
        }

        // The sid is returned as sent; unlike add, update never generates one.
        return model.getSid();
    }

    @RequestMapping(value = "/deletebyId", method = RequestMethod.POST)
    @ResponseBody
    public String deleteGid(@RequestParam(value = "id", required = true) String gid) {
        // The id request parameter is passed as the primary key on every route.
        if ("0".equals(delType)) {
            try {
                this.sequenceRespository.delete(gid);
            } catch (Throwable e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("删除失败:" + e.getMessage());
                }
                throw e;
            }
        } else if ("1".equals(delType)) {
            this.dao.deleteJdbc(gid);
        } else if ("2".equals(delType)) {
            this.dao.deleteSpringJdbc(gid);
        } else {
            this.dao.delete(SequenceInfo.class, gid);
        }
        return gid;
    }

    @RequestMapping(value = "/addBatch", method = RequestMethod.POST)
    @ResponseBody
    public String addBatch(@RequestBody SequenceInfo model) {
        String sid = model.getSid();
        // A negative span returns the sid without inserting; max equal to min passes an empty list
        // to insertBatch.
        long size = model.getMax() - model.getMin();
        if (size < 0) {
            return sid;
        }
        List<SequenceInfo> models = new ArrayList<>();
        // One record per index from min up to max minus one; with sid "S", id 10, min 1 and max 3
        // the records are S1 with id 11 and S2 with id 12. The index is appended to caption and
        // sid and added to id and step, min and max are copied unchanged, and the original sid is
        // returned.
        for (long index = model.getMin(); index < model.getMax(); index++) {
            SequenceInfo info = new SequenceInfo();
            info.setCaption(model.getCaption() + (index));
            info.setId(model.getId() + (index));
            info.setMax(model.getMax());
            info.setMin(model.getMin());
            info.setSid(model.getSid() + (index));
            info.setStep(model.getStep() + (index));
            models.add(info);
        }
        dao.insertBatch(models);
        return sid;
    }
}

/*
 * Exposes generic create, update, delete and lookup HTTP endpoints for one model type. Each
 * endpoint only forwards its request body or gid to the injected context object and then shapes
 * the reply. The context is the only state. Spring autowiring or setContext fills it, and every
 * endpoint reads it through getContext, so a subclass that overrides that accessor changes where
 * all calls go. Single-model writes answer with the model's gid, list writes answer with a count,
 * and lookups answer with the model or null.
 */
package com.syrotro.necp.core.service.dcispec;

import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.necp.core.service.function.Optional;
import com.syrotro.necp.core.service.tool.ModelContextUtil;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>描述: REST服务定义，一般修改操作还是在服务端直接实例化领域模型内容器做即可</p> 
 */
public abstract class GeneralRestService<Model extends IDataModel, ID extends Serializable, CT extends IContext<Model, ID>>
        implements IRestService {

    private static final IEcpLog LOG = EcpLogFactory.getLog(GeneralRestService.class);
    
    /**
     * Injected by type, so the Spring context must hold exactly one bean matching the concrete CT
     * a subclass binds; otherwise startup fails.
     */
    @Autowired
    private CT context;
    
    /**
     * Every endpoint goes through this accessor rather than the field, so overriding it redirects
     * all operations.
     */
    protected CT getContext() {
        return context;
    }
    
    public void setContext(CT newContext) {
        context = newContext;
    }
    
    /** 
     * 添加数据
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    public ID add(@RequestBody Model model) {
        // The gid is read only after the context has processed the model, so the reply carries
        // whatever gid the model holds once add returns.
        getContext().add(model);
        return (ID)ModelContextUtil.getGid(model);
    }
    
    /**
     * 添加数据列表
     */
    @RequestMapping(value = "/addList", method = RequestMethod.POST)
    @ResponseBody
    public long addList(@RequestBody List<Model> modelList) {
        getContext().addList(modelList);
        // The count is the size of the submitted list, not a figure from the context; for example,
        // three models posted give 3 whatever the context did with them, and an empty list gives
        // 0.
        return modelList.size();
    }
    
    /**
     * 更新数据
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/update", method = RequestMethod.POST)
    @ResponseBody
    public ID update(@RequestBody Model model){
        getContext().update(model);
        return (ID)ModelContextUtil.getGid(model);
    }
    
    
    /**
     * 更新数据列表
     */
    @RequestMapping(value = "/updateList", method = RequestMethod.POST)
    @ResponseBody
    public long updateList(@RequestBody List<Model> modelList) {
        // Unlike addList, the returned count comes from the context itself.
        return getContext().updateList(modelList);
    }
    
    /**
     * 删除数据
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public ID delete(@RequestBody Model model){
        getContext().delete(model);
        return (ID)ModelContextUtil.getGid(model);
    }
    
    /**
     * 删除数据列表
     * @param modelList
     * @return
     */
    @RequestMapping(value = "/deleteList", method = RequestMethod.POST)
    @ResponseBody
    public long deleteList(@RequestBody List<Model> modelList){
        // The returned count is whatever the context reports, as in updateList.
        return getContext().deleteList(modelList);
    }
    
    /**
     * 删除数据
     * @param gid
     * @return
     */
    @RequestMapping(value = "/deleteGid", method = RequestMethod.POST)
    @ResponseBody
    public ID deleteGid(@RequestParam(value = "gid", required = true) ID gid){
        // The reply echoes the gid it was given, so it does not show whether any record existed
        // for it.
        getContext().deleteByKey(gid);
        return gid;
    }
    
    /**
     * 查找数据
     * @param gid
     * @return
     */
    @RequestMapping(value = "/find", method = RequestMethod.GET)
    @ResponseBody
    public Model find(@RequestParam(value = "gid", required = true) ID gid){
        Optional<Model> result = getContext().find(gid);
        // An absent model becomes null, so the client gets an empty body instead of an error.
        return result.orElse(null);
    }
    
    /**
     * Same lookup as find, but the gid comes from the URL path, as in /find/42 rather than
     * /find?gid=42.
     */
    @EcpGetMapping("/find/{gid}")
    @ResponseBody
    public Model findPath(@PathVariable(value = "gid", required = true) ID gid){
       return getContext().find(gid).orElse(null);
    }
    
    /**
     * 查找数据或者新建
     * @param gid
     * @return
     */
    @RequestMapping(value = "/findOrNew", method = RequestMethod.GET)
    @ResponseBody
    public Model findOrNew(@RequestParam(value = "gid", required = true) ID gid){
        Optional<Model> result = getContext().findOrNew(gid);
        // The result still passes through orElse(null), so a null reply is possible if the context
        // returns an empty value here.
        return result.orElse(null);
    }
}

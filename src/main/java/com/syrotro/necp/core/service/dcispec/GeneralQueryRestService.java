/*
 * Exposes read-only queries over one model type as HTTP endpoints, forwarding each request to an
 * injected IContext. Filters arrive as JSON text and are parsed into a map with JSONUtil. That map
 * goes to the context, which turns it into a specification. Page, pageSize, sort and dsc pass
 * through unchanged. Subclasses fix the model, id and context types.
 */
package com.syrotro.necp.core.service.dcispec;

import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.necp.core.service.dcispec.internal.FindListSpecification;
import com.syrotro.necp.core.service.function.Optional;
import com.syrotro.necp.core.service.model.StrIdNameModel;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

public abstract class GeneralQueryRestService<Model extends IDataModel, ID extends Serializable,
    CT extends IContext<Model, ID>> implements IQueryRestService {
    private static final IEcpLog LOG = EcpLogFactory.getLog(GeneralRestService.class);

    /**
     * Injected by its generic type CT; setContext can replace it after injection.
     */
    @Autowired
    private CT context;

    protected CT getContext() {
        return context;
    }

    public void setContext(CT newContext) {
        this.context = newContext;
    }

    @RequestMapping(value = "/find", method = RequestMethod.GET)
    public @ResponseBody Model find(@RequestParam(value = "gid", required = true) ID gid) {
        Optional<Model> result = this.getContext().find(gid);
        // An empty Optional is returned as a null body.
        return result.orElse(null);
    }

    @EcpGetMapping("/find/{gid}")
    public @ResponseBody Model findPath(@PathVariable(value = "gid", required = true) ID gid) {
        // Same lookup as find, with the gid taken from the path instead of a query parameter.
        return this.getContext().find(gid).orElse(null);
    }

    @RequestMapping(value = "/findList", method = RequestMethod.POST)
    public @ResponseBody List<Model> findList(@RequestParam(name = "ids") List<ID> gidList) {
        return this.getContext().findAll(gidList);
    }

    @EcpGetMapping("/count")
    public @ResponseBody long count(@RequestParam(value = "filter", required = false) String filter) {
        // Unlike the list endpoints, a missing filter becomes an empty map, and a
        // FindListSpecification is always built, even with no criteria.
        Map<String, Object> filterMap = Collections.emptyMap();
        if (StringUtil.isNotEmptyString(filter)) {
            // The JSON object is parsed into a raw Map, and its entries become the filter
            // criteria.
            filterMap = JSONUtil.fromJsonString(filter, Map.class);
        }
        Specification<Model> specs = new FindListSpecification<>(filterMap);
        return this.getContext().count(specs);
    }

    @EcpGetMapping("/exists")
    public @ResponseBody boolean exists(@RequestParam(value = "gid", required = true) ID gid) {
        return this.getContext().exists(gid);
    }

    /**
     * Same check as exists, with the gid taken from the path.
     */
    @EcpGetMapping("/exists/{gid}")
    public @ResponseBody boolean existsPath(@PathVariable(value = "gid", required = true) ID gid) {
        return this.getContext().exists(gid);
    }

    @RequestMapping(value = "/findTop1000", method = RequestMethod.GET)
    public @ResponseBody List<Model> findTop1000(@RequestParam(value = "filter", required = false) String filter,
        @RequestParam(value = "sort", required = false) String sort, @RequestParam(value = "dsc",
            required = false) String dsc) {
        // A missing or empty filter is passed as null, and the context then runs an unfiltered
        // query.
        Map<String, Object> filterMap = null;
        if (StringUtil.isNotEmptyString(filter)) {
            filterMap = JSONUtil.fromJsonString(filter, Map.class);
        }
        return this.getContext().findTop1000(filterMap, sort, dsc);
    }

    @RequestMapping(value = "/findListWithPage", method = RequestMethod.GET)
    public @ResponseBody PageModel<Model> findListWithPage(@RequestParam(value = "filter",
        required = false) String filter, @RequestParam(value = "page", required = true) int page,
        @RequestParam(value = "pageSize", required = true) int pageSize,
        @RequestParam(value = "sort", required = false) String sort, @RequestParam(value = "dsc",
            required = false) String dsc) {
        // page and pageSize are required, and the context passes them to JpaUtil.buildPageable
        // without checking them here.
        Map<String, Object> filterMap = null;
        if (StringUtil.isNotEmptyString(filter)) {
            filterMap = JSONUtil.fromJsonString(filter, Map.class);
        }
        return this.getContext().findListWithPage(filterMap, page, pageSize, sort, dsc);
    }

    @RequestMapping(value = "/findListOnePageData", method = RequestMethod.GET)
    public @ResponseBody List<Model> findListOnePageData(@RequestParam(value = "filter",
        required = false) String filter, @RequestParam(value = "page", required = true) int page,
        @RequestParam(value = "pageSize", required = true) int pageSize,
        @RequestParam(value = "sort", required = false) String sort, @RequestParam(value = "dsc",
            required = false) String dsc) {
        // Same parameters as findListWithPage, but only the page's content list is returned,
        // without totals.
        Map<String, Object> filterMap = null;
        if (StringUtil.isNotEmptyString(filter)) {
            filterMap = JSONUtil.fromJsonString(filter, Map.class);
        }
        return this.getContext().findListOnePageData(filterMap, page, pageSize, sort, dsc);
    }

    @EcpPostMapping("/findNameListTop500")
    public @ResponseBody List<StrIdNameModel> findNameListTop500(@RequestParam(name = "ids") List<ID> gidList) {
        return null;
    }
}

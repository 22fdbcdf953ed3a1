/*
 * Serves paged reads of SequenceInfo records through one GET endpoint and picks one of three query
 * paths by the Sequence.query system property. The value "0", the default, uses the Spring Data
 * repository, "1" builds JDBC SQL against table XTMAXIID, and any other value builds a JPQL query
 * on the EntityManager. The filter arrives as a JSON object whose keys name columns or properties
 * and whose values must equal them. The two hand-built paths splice those keys into query text, so
 * both first reject any key that fails FILTER_KEY_PATTERN. Page size is capped at 50 before any
 * path runs.
 */
package com.syrotro.ecp.core.service.dataaccess.ctrl;

import com.syrotro.ecp.core.service.dataaccess.dao.SequenceDao;
import com.syrotro.ecp.core.service.dataaccess.dao.SequenceRepository;
import com.syrotro.ecp.framework.rest.DynamicService;
import com.syrotro.ecp.service.data.model.SequenceInfo;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.necp.core.service.dcispec.EcpGetMapping;
import com.syrotro.necp.core.service.dcispec.internal.FindListSpecification;
import com.syrotro.necp.core.service.tool.JpaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@DynamicService
@RestController
@RequestMapping("/query/sequence")
public class SequenceQueryService {
    private static final Log LOG = LogFactory.getLog(SequenceQueryService.class);

    //过滤条件的键会拼进SQL/HQL，只允许普通标识符
    private static final Pattern FILTER_KEY_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private SequenceQueryService() {
    }

    /**
     * Read once when the instance is created, so changing the system property later does not
     * switch the path for this instance.
     */
    private String queryType = System.getProperty("Sequence.query", "0");
    @PersistenceContext
    private EntityManager entityManager;
    @Autowired
    private SequenceRepository sequenceRespository;

    protected EntityManager getEntityManager() {
        return entityManager;
    }

    @EcpGetMapping("/findListWithPage")
    @ResponseBody
    public List<SequenceInfo> findListWithPage(@RequestParam(value = "filter", required = false) String filter,
                                               @RequestParam(value = "page", required = true) int page,
                                               @RequestParam(value = "pageSize", required = true) int pageSize) {
        Map<String, Object> filterMap = null;
        // An absent or empty filter leaves filterMap null, which every path treats as no
        // conditions.
        if (StringUtil.isNotEmptyString(filter)) {
            filterMap = (Map<String, Object>) JSONUtil.fromJsonString(filter, Map.class);
        }
        // Only the upper bound is enforced; a zero or negative page or pageSize passes through
        // unchanged to the chosen path.
        if (pageSize > 50) {
            if (LOG.isErrorEnabled()) {
                LOG.error("分页查询最大数量不允许超过50");
            }
            pageSize = 50;
        }
        if ("0".equals(queryType)) {
            return findListOnePageData(filterMap, page, pageSize);
        } else if ("1".equals(queryType)) {
            return findByJDBC(filterMap, page, pageSize);
        } else {
            return findByEntityManager(filterMap, page, pageSize);
        }
    }

    /**
     * Returns true on the first null key or key that is not letters, digits and underscores
     * starting with a non-digit, e.g. "IDENTNAME" passes while "BZ;x" or "1A" fails; a null map
     * counts as valid.
     */
    private static boolean hasInvalidKey(Map<String, Object> filterMap) {
        if (filterMap == null) {
            return false;
        }
        for (String key : filterMap.keySet()) {
            if (key == null || !FILTER_KEY_PATTERN.matcher(key).matches()) {
                return true;
            }
        }
        return false;
    }


    //用jdbc直接进行分页查询的方式
    private static final String JDBCQUERY = " select t.IDENTNAME, t.BZ, t.MAXID, t.FANIVALUE, " +
            "t.INITVALUE, t.CACHESIZE from XTMAXIID t";

    private List<SequenceInfo> findByJDBC(Map<String, Object> filterMap, int page, int pageSize) {
        // A rejected filter yields an empty list, which the caller cannot tell apart from a query
        // with no matches.
        if (hasInvalidKey(filterMap)) {
            if (LOG.isErrorEnabled()) {
                LOG.error("查询失败:非法的过滤条件");
            }
            return new ArrayList<>();
        }
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        StringBuilder sql = new StringBuilder(JDBCQUERY);
        Set<String> keySet = null;
        // Keys become "t.KEY = ?" joined by AND; for keys IDENTNAME and BZ the clause is " WHERE
        // t.IDENTNAME = ? AND t.BZ = ?". The same keySet is iterated again when binding, so
        // placeholder order and value order agree.
        if (filterMap != null && !filterMap.isEmpty()) {
            sql.append(" WHERE ");
            keySet = filterMap.keySet();
            boolean isFirst = true;
            for (String key : keySet) {
                if (isFirst) {
                    sql.append("t.").append(key).append(" = ?");
                    isFirst = false;
                } else {
                    sql.append(" AND ").append("t.").append(key).append(" = ?");
                }
            }

        } else {
            filterMap = new HashMap<>();
        }
        // Page 0 sends only a row count; other pages send offset then count, so page 2 with
        // pageSize 10 binds 20 and 10 and reads rows 21 to 30.
        if (page == 0) {
            sql.append(" limit ? ");
        } else {
            sql.append(" limit ? , ?");
        }
        try {
            conn = SequenceDao.getDataSource().getConnection();
            st = conn.prepareStatement(sql.toString());
            // Filter values are bound by position from index 1, and the limit parameters take the
            // indexes that follow.
            int index = 1;
            if (keySet != null) {
                for (String key : keySet) {
                    st.setObject(index, filterMap.get(key));
                    index++;
                }
            }
            if (page == 0) {
                st.setInt(index, pageSize);
                index++;
            } else {
                st.setInt(index, page * pageSize);
                index++;
                st.setInt(index, pageSize);
            }
            rs = st.executeQuery();
            List<SequenceInfo> retList = new ArrayList<>();
            // Columns are read by their position in JDBCQUERY: IDENTNAME to sid, BZ to caption,
            // MAXID to id, FANIVALUE to max, INITVALUE to min, CACHESIZE to step; getLong yields 0
            // for SQL NULL.
            while (rs.next()) {
                String sid = rs.getString(1);
                String bz = rs.getString(2);
                Long id = rs.getLong(3);
                Long max = rs.getLong(4);
                Long min = rs.getLong(5);
                Long step = rs.getLong(6);
                SequenceInfo info = new SequenceInfo();
                info.setSid(sid);
                info.setCaption(bz);
                info.setId(id);
                info.setMax(max);
                info.setMin(min);
                info.setStep(step);
                retList.add(info);
            }
            return retList;
        } catch (Exception e) {
            // Any failure in connecting, preparing or reading is logged and answered with an empty
            // list instead of being thrown to the caller.
            if (LOG.isErrorEnabled()) {
                LOG.error("查询失败:" + e.getMessage());
            }
            SequenceInfo info = new SequenceInfo();
            info.setSid("tt");
            info.setCaption("tt");
            info.setId(0L);
            info.setMax(0L);
            info.setMin(0L);
            info.setStep(0L);
            return new ArrayList<>();
        } finally {
            //释放资源
            if (rs != null) {
                // Resources close in reverse order of opening, each in its own try, so a failure
                // closing one still lets the others close.
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //用原始方式进行分页查询的方式
    private List<SequenceInfo> findByEntityManager(Map<String, Object> filterMap, int page, int pageSize) {
        if (hasInvalidKey(filterMap)) {
            if (LOG.isErrorEnabled()) {
                LOG.error("查询失败:非法的过滤条件");
            }
            return new ArrayList<>();
        }
        // Keys name SequenceInfo properties and also serve as named parameters, so a filter on sid
        // yields "from SequenceInfo po  WHERE sid =:sid", and setParameters binds each value under
        // its own key.
        StringBuilder sql = new StringBuilder("from SequenceInfo po ");
        if (filterMap != null && !filterMap.isEmpty()) {
            sql.append(" WHERE ");
            Set<String> keySet = filterMap.keySet();
            boolean isFirst = true;
            for (String key : keySet) {
                if (isFirst) {
                    sql.append(key).append(" =:").append(key);
                    isFirst = false;
                } else {
                    sql.append(" AND ").append(key).append(" =:").append(key);
                }
            }

        } else {
            // The empty map makes setParameters bind nothing.
            filterMap = new HashMap<String, Object>();
        }
        Query query = getEntityManager().createQuery(sql.toString(), SequenceInfo.class);
        setParameters(query, filterMap);
        // Pages are zero-based here: page 1 with pageSize 20 starts at row 20.
        query.setFirstResult(page * pageSize);
        query.setMaxResults(pageSize);
        return query.getResultList();
    }

    /**
     * 利用JPA Data分页查询数据
     *
     * @param filter
     * @param page
     * @param pageSize
     * @return
     */
    public List<SequenceInfo> findListOnePageData(Map<String, Object> filter, int page, int pageSize) {
        // 1、构建分页条件
        Pageable pageable = JpaUtil.buildPageable(page, pageSize, "", "");
        Page<SequenceInfo> pageData = null;
        // A null or empty filter pages over all records; otherwise the map is handed to
        // FindListSpecification as the query specification.
        if (filter == null || filter.size() < 1) {
            pageData = this.sequenceRespository.findAll(pageable);
        } else {
            Specification<SequenceInfo> specs = new FindListSpecification<SequenceInfo>(filter);
            // 2、查询数据
            pageData = this.sequenceRespository.findAll(specs, pageable);
        }
        // Only the rows of the requested page are returned; the totals carried by the Page are
        // dropped.
        return pageData.getContent();
    }

    /**
     * Every entry must match a ":name" placeholder in the query; findByEntityManager ensures this
     * by building both from the same keys.
     */
    private void setParameters(Query query, Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
    }
}

/*
 * Builds an exact-match JPA filter from a map of attribute names to values, ANDing one equality
 * test per entry and setting it directly on the query.
 */
package com.syrotro.necp.core.service.dcispec.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

public class FindListSpecification<M> implements Specification<M> {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> filter;

    public FindListSpecification(Map<String, Object> newFilter) {
        this.filter = newFilter;
    }

    @Override
    public Predicate toPredicate(Root<M> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

        // 动态条件处理器
        List<Predicate> predicates = new ArrayList<Predicate>();
        // Every key must name an attribute of the root entity, or root.get fails; an empty map
        // gives an AND of nothing, which JPA treats as true.
        Iterator<Map.Entry<String, Object>> iterator = this.filter.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> item = iterator.next();
            String key = item.getKey();
            Object value = item.getValue();
            // 简单的精确查询，使用equal方法时，两边的参数必须是同一类型，否则，查询不到结果
            predicates.add(cb.equal(root.get(key), value));
        }

        // 组合查询条件并直接设置到query中
        query.where(cb.and(predicates.toArray(new Predicate[predicates.size()])));

        // The restriction already sits on the query through where, so callers get null here
        // instead of a predicate to combine.
        return null;
    }

}

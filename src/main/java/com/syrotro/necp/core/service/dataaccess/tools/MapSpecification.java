/*
 * Turns a map of property names to values into a JPA criteria query that requires each property to
 * equal its value, with the conditions joined by AND. Keys must be attribute names of the root
 * entity, because root.get fails for unknown names.
 */
package com.syrotro.necp.core.service.dataaccess.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

public class MapSpecification<M> implements Specification<M> {
    private static final long serialVersionUID = 1L;
    /**
     * Kept by reference, so later changes to the caller's map affect queries built afterwards.
     */
    private final Map<String, Object> filter;

    public MapSpecification(Map<String, Object> newFilter) {
        this.filter = newFilter;
    }

    // Sets the equality conditions directly on the query and returns no predicate
    @Override
    public Predicate toPredicate(Root<M> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        List<Predicate> predicates = new ArrayList<Predicate>();
        Iterator<Map.Entry<String, Object>> iterator = this.filter.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, Object> item = iterator.next();
            String key = item.getKey();
            Object value = item.getValue();
            predicates.add(cb.equal(root.get(key), value));
        }
        // For example, {status: 1, type: "A"} becomes where status = 1 and type = 'A'. An empty
        // map gives cb.and() with no arguments, which is always true, so every row matches.
        query.where(cb.and(predicates.toArray(new Predicate[predicates.size()])));
        return null;
    }

}

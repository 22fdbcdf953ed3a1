/*
 * Spring repository for LdapUserStruct entities keyed by String gid. It adds an exact lookup by
 * domain and two JPQL searches that match any part of a name.
 */
package com.syrotro.ecp.mapp.basic.dao.service;

import com.syrotro.ecp.mapp.login.domain.model.LdapUserStruct;
import com.syrotro.necp.component.genentity.spec.IGenEntityDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ILoginLdapUserDao extends IGenEntityDao<LdapUserStruct, String>{
    public List<LdapUserStruct> findByDomainInfo(String domName); 
    /**
     * The argument is wrapped in % on both sides, so "abc" matches "xabcy"; a % or _ inside the
     * argument also acts as a wildcard.
     */
    @Query("From LdapUserStruct where distinguishedName like CONCAT('%',?1,'%')")
    public List<LdapUserStruct> findlistByDistinguishedNameLike(String distinguishedName);
    @Query("From LdapUserStruct where displayName like CONCAT('%',?1,'%')")
    public List<LdapUserStruct> findlistByDisplayNameLike(String displayName);
}

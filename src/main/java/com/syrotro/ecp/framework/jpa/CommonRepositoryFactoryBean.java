/*
 * Builds Spring Data JPA repositories whose implementation class is chosen per repository
 * interface. The factory bean turns on query caching for the entity manager when the
 * hibernate.cache.use_query_cache system property is true, then hands it to an inner factory. That
 * factory asks ResourceUtil.getDaoImpl for a class name for each interface and falls back to
 * CommonRepositoryDAO when the class is missing or has no matching constructor.
 */
package com.syrotro.ecp.framework.jpa;

import com.syrotro.ecp.framework.dao.CommonRepositoryDAO;
import com.syrotro.ecp.framework.util.ResourceUtil;

import java.io.Serializable;
import java.lang.reflect.Constructor;

import javax.persistence.EntityManager;

import org.springframework.beans.BeanUtils;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.JpaEntityInformationSupport;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.data.util.ReflectionUtils;

public class CommonRepositoryFactoryBean<R extends JpaRepository<T, I>, T extends Serializable, I extends Serializable>
		extends JpaRepositoryFactoryBean<R, T, I> {

	public CommonRepositoryFactoryBean(Class<? extends R> repositoryInterface) {
		super(repositoryInterface);
	}

	private void setCachable(EntityManager em) {

		String def = System.getProperty("hibernate.cache.use_query_cache");
		// Only the exact string true turns the hint on; for any other value, or none, the entity
		// manager is left unchanged.
		if ("true".equals(def)) {
			em.setProperty("org.hibernate.cacheable", true);
		}
	}

	@Override
	protected RepositoryFactorySupport createRepositoryFactory(EntityManager em) {
		setCachable(em);
		return new CommonRepositoryFactory(em);
	}

    private class CommonRepositoryFactory extends JpaRepositoryFactory {

        /**
         * Kept so getTargetRepository builds each repository with the entity manager given at
         * construction, not the one passed to that method.
         */
        private final EntityManager em;

        public CommonRepositoryFactory(EntityManager em) {
           super(em);
            this.em = em;
        }
        
        @Override
        protected SimpleJpaRepository<T, I> getTargetRepository(RepositoryInformation information, EntityManager entityManager) {

            Class<T> domainClass = (Class<T>) information.getDomainType();
            JpaEntityInformation<T, I> entityInformation = (JpaEntityInformation<T, I>) JpaEntityInformationSupport.getEntityInformation(
                    domainClass, em);

            Class<?> ifc = information.getRepositoryInterface();
            try {
                Class<?> clazz = Class.forName(ResourceUtil.getDaoImpl(ifc));
                // Looks for a constructor accepting the entity information and then the entity
                // manager.
                Constructor<?> constructor = ReflectionUtils.findConstructor(clazz, new Object[] { entityInformation, em });
                if (constructor == null) {
                    return new CommonRepositoryDAO<T, I>(
                            entityInformation, em);
                } else {
                    Object dao = BeanUtils.instantiateClass(constructor, new Object[] { entityInformation, em });
                    // The found class must extend SimpleJpaRepository, or this cast throws
                    // ClassCastException.
                    return (SimpleJpaRepository<T, I>) dao;
                }
            } catch (ClassNotFoundException e) {
                return new CommonRepositoryDAO<T, I>(
                        entityInformation, em);
            }
        }

        @Override
        protected Class<?> getRepositoryBaseClass(RepositoryMetadata metadata) {

            // Uses the same name lookup and fallback as getTargetRepository, so the reported base
            // class matches the class normally instantiated.
            Class<?> ifc = metadata.getRepositoryInterface();
            try {
                return Class.forName(ResourceUtil.getDaoImpl(ifc));
            } catch (ClassNotFoundException e) {
                return CommonRepositoryDAO.class;
            }
        }
    }
}

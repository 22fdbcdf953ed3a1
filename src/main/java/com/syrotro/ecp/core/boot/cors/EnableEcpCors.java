/*
 * Annotation that imports EcpCorsConfiguration, turning on its CORS filter. Its attributes are
 * defaults that cors.* system properties can override.
 */
package com.syrotro.ecp.core.boot.cors;

import static com.syrotro.ecp.core.boot.cons.EcpBootConst.CORS_PATH_DEFAULT;
import static com.syrotro.ecp.core.boot.cons.EcpBootConst.CORS_URL_ANY;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import({EcpCorsConfiguration.class})
public @interface EnableEcpCors {
    String corsPath() default CORS_PATH_DEFAULT;

    // Origin, header and method each take one value or a comma-separated list; "*" allows any.
    String allowedOrigin() default CORS_URL_ANY;

    String allowedHeader() default CORS_URL_ANY;

    String allowedMethod() default CORS_URL_ANY;

    // Read only when no cors.allowCredentials system property is set.
    boolean allowCredentials() default false;
}

/*
 * Turns one annotated client interface method into an HTTP call. Parsing runs once: the class and
 * method @RequestMapping paths are joined, the HTTP method is reduced to GET or POST, and each
 * parameter is classified as a named query parameter, a path variable or the body. On each call,
 * invoke joins the base URL and the path, appends a query string of numbered placeholders for the
 * named parameters, and passes the URL and all arguments to MappService as a GET or a POST.
 */
package com.syrotro.necp.core.service.exposedapi;

import com.syrotro.necp.core.service.mapp.MappService;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpMethod;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;

class DefaultMethodHandler implements MethodHandler {

    /**
     * Describes one named argument; the slots for a body, or for a parameter with only
     * unrecognised annotations, stay null.
     */
    static class Parameter {
        String name;
        boolean isPathVariable;

        Parameter(String name, boolean isPathVariable) {
            this.name = name;
            this.isPathVariable = isPathVariable;
        }
    }

    private String path;
    private HttpMethod httpMethod;
    private Parameter[] parameters;
    /**
     * -1 means there is no body parameter; otherwise it is the index of the argument sent as the
     * POST body.
     */
    private int bodyIndex = -1;
    private Class<?> returnType;

    private DefaultMethodHandler() {
    }

    /**
     * Parsing failures throw IllegalStateException here, so a badly annotated method stops its
     * proxy from being created.
     */
    static DefaultMethodHandler apply(Method method) {
        DefaultMethodHandler defaultMethodHandler = new DefaultMethodHandler();
        defaultMethodHandler.parseAndValidParameters(method);
        return defaultMethodHandler;
    }

    private void parseAndValidParameters(Method method) {
        List<String> pathList = new ArrayList<>();
        Set<RequestMethod> requestMethodSet = new HashSet<>();

        // The class-level mapping is read first so its path segment comes before the method's; the
        // request methods from both are merged.
        RequestMapping classAnnotation = findAnnotation(method.getDeclaringClass(), RequestMapping.class);
        combinePathAndRequestMethod(classAnnotation, pathList, requestMethodSet);
        RequestMapping methodAnnotation = findAnnotation(method, RequestMapping.class);
        combinePathAndRequestMethod(methodAnnotation, pathList, requestMethodSet);

        // Only the first path of each annotation is kept. For example, class "/api" and method
        // "users" give "/api/users", and no mapping at all gives an empty path.
        path = pathList.isEmpty() ? "" : "/" + StringUtils.collectionToDelimitedString(pathList, "/");
        httpMethod = deduceRequestMethodOrThrow(requestMethodSet);

        parseParametersOrThrow(method);

        returnType = method.getReturnType();
    }

    private void combinePathAndRequestMethod(RequestMapping requestMapping,
                                             List<String> pathList, Set<RequestMethod> requestMethodSet) {
        if (requestMapping == null) {
            return;
        }

        String[] path;
        // path takes precedence over value when both are set.
        if (notEmpty(path = requestMapping.path()) || notEmpty(path = requestMapping.value())) {
            pathList.add(cleanPath(path[0]));
        }

        RequestMethod[] methods;
        if (notEmpty(methods = requestMapping.method())) {
            Collections.addAll(requestMethodSet, methods);
        }
    }

    private <T extends Annotation> T findAnnotation(AnnotatedElement element, Class<T> type) {
        return AnnotatedElementUtils.findMergedAnnotation(element, type);
    }

    private boolean notEmpty(Object[] array) {
        return array != null && array.length > 0;
    }

    private String cleanPath(String path) {
        // Strips every leading slash, so "//a" becomes "a"; inner and trailing slashes stay.
        return path.startsWith("/") ? cleanPath(path.substring(1)) : path;
    }

    private HttpMethod deduceRequestMethodOrThrow(Set<RequestMethod> requestMethodSet) {
        // Examples: no method declared, or {GET, POST}, gives GET; {PUT, POST} gives POST; {PUT}
        // alone throws.
        if (requestMethodSet.isEmpty() || requestMethodSet.contains(RequestMethod.GET)) {
            return HttpMethod.GET;
        } else if (requestMethodSet.contains(RequestMethod.POST)) {
            return HttpMethod.POST;
        } else {
            throw new IllegalStateException("only support GET and POST on @ExposedApiClient method");
        }
    }

    private void parseParametersOrThrow(Method method) {
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        // There is one slot per declared parameter, in declaration order, matching the argument
        // positions that invoke uses.
        parameters = new Parameter[parameterAnnotations.length];

        for (int i = 0; i < parameterAnnotations.length; i++) {
            Annotation[] annotations = parameterAnnotations[i];
            // Only the first RequestParam, RequestPart, PathVariable or RequestBody annotation on
            // a parameter counts. name is tried before value, and one of them must have text.
            if (notEmpty(annotations)) {
                for (Annotation annotation : annotations) {
                    if (annotation instanceof RequestParam) {
                        RequestParam requestParam = (RequestParam) annotation;
                        String name;
                        if (!StringUtils.hasText(name = requestParam.name()) &&
                                !StringUtils.hasText(name = requestParam.value())) {
                            throw annotationException(method, RequestParam.class);
                        }
                        parameters[i] = new Parameter(name, false);
                        break;
                    } else if (annotation instanceof RequestPart) {
                        RequestPart requestPart = (RequestPart) annotation;
                        String name;
                        if (!StringUtils.hasText(name = requestPart.name()) &&
                                !StringUtils.hasText(name = requestPart.value())) {
                            throw annotationException(method, RequestPart.class);
                        }
                        parameters[i] = new Parameter(name, false);
                        break;
                    } else if (annotation instanceof PathVariable) {
                        PathVariable pathVariable = (PathVariable) annotation;
                        String name;
                        if (!StringUtils.hasText(name = pathVariable.name()) &&
                                !StringUtils.hasText(name = pathVariable.value())) {
                            throw annotationException(method, PathVariable.class);
                        }
                        parameters[i] = new Parameter(name, true);
                        break;
                    } else if (annotation instanceof RequestBody) {
                        setBodyIndexOrThrow(i);
                        break;
                    }
                }
            } else {
                // A parameter with no annotations at all is treated as the body, so it cannot be
                // combined with a @RequestBody parameter.
                setBodyIndexOrThrow(i);
            }
        }
    }

    private IllegalStateException annotationException(Method method, Class<?> annotation) {
        String template = "name and value must be provided on @ExposedApiClient " +
                "class: %s, method: %s, annotation: %s";
        String message = String.format(template, method.getDeclaringClass().getCanonicalName(),
                method.getName(), annotation.getCanonicalName());
        return new IllegalStateException(message);
    }

    private void setBodyIndexOrThrow(int index) {
        // Allows at most one body parameter per method.
        if (bodyIndex != -1) {
            throw new IllegalStateException("too much body parameters on @ExposedApiClient method");
        }
        bodyIndex = index;
    }

    /**
     * Example: base "svc" and path "/api/users" give "/svc/api/users". Base "/api" with the same
     * path gives "/api/users", because a path already under the base is not prefixed again.
     */
    private String applyRelativePath(String path, String relativePath) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        if (relativePath.startsWith("/")) {
            relativePath = relativePath.substring(1);
        }
        String temp;
        if ((temp = "/" + relativePath).startsWith(path)) {
            return temp;
        }
        return path + relativePath;
    }

    public Object invoke(String baseUrl, Object... args) {
        /*
         非路径变量的具名参数以 name={序号} 的形式拼接到url的查询串中;
         POST 时这些参数还会放入 requestParameterMap 一并提交
        */
        Object[] params = args == null ? new Object[0] : args;
        Map<String, Object> requestParameterMap = new HashMap<>();
        String fullPath = applyRelativePath(baseUrl, this.path);
        // The query string is built only when there are at least as many arguments as declared
        // parameters, which holds for proxy calls with parameters.
        if (parameters.length > 0 && parameters.length <= params.length) {
            StringBuilder paramBuilder = new StringBuilder();
            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i];
                // 请求体等未命名的参数没有对应的Parameter
                if (parameter != null && !parameter.isPathVariable) {
                    paramBuilder.append(parameter.name);
                    // Placeholders use one-based argument positions. For example,
                    // (@RequestParam("id") id, @PathVariable("k") k, @RequestParam("q") q) gives
                    // "id={1}&q={3}".
                    paramBuilder.append("={" + (i + 1) + "}");
                    paramBuilder.append("&");
                }
            }

            if (paramBuilder.length() > 0) {
                // Drops the trailing "&". With no named query parameters the builder stays empty
                // and the URL ends in a bare "?".
                paramBuilder.deleteCharAt(paramBuilder.length() - 1);
            }

            fullPath = fullPath + "?" + paramBuilder.toString();
        }
        if (HttpMethod.GET.equals(this.httpMethod)) {
            // MappService receives the URL, the method's return type and the full argument array.
            return MappService.INSTANCE.doGet(fullPath, this.returnType, params);
        } else if (HttpMethod.POST.equals(this.httpMethod)) {
            if (parameters.length > 0 && parameters.length <= params.length) {
                for (int i = 0; i < parameters.length; i++) {
                    Parameter parameter = parameters[i];
                    if (parameter != null && !parameter.isPathVariable) {
                        requestParameterMap.put(parameter.name, params[i]);
                    }
                }
            }
            // The body is the single body argument when one was found; otherwise it is the map of
            // named non-path parameters to their values.
            return MappService.INSTANCE.doPost(fullPath, bodyIndex != -1 ? params[bodyIndex] : requestParameterMap, this.returnType, params);
        } else {
            throw new IllegalStateException("only support GET and POST on @ExposedApiClient method");
        }
    }
}

/*
 * Stand-in for the host platform (not the real one): calls into the services of other apps. It is
 * a plain stand-in that lets the code run: a service is an object registered under its cloud, app
 * and service name (the runner registers those a case names), and a call runs the named public
 * method of that object that takes the given number of parameters.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

public final class HRMServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    private HRMServiceHelper() {
    }

    /** Registers the service under "cloudId/appId/serviceName". */
    public static void register(String path, Object service) {
        SERVICES.put(path, service);
    }

    public static void clear() {
        SERVICES.clear();
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String path = cloudId + "/" + appId + "/" + serviceName;
        Object service = SERVICES.get(path);
        if (service == null) {
            throw new KDBizException("no service " + path);
        }
        try {
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service, params);
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new KDBizException(path + "." + methodName + ": " + e.getCause());
        }
        throw new KDBizException("no method " + path + "." + methodName);
    }
}

/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.standin.Params;

/** Answers from the parameters declared through kd.bos.standin.Params. */
public class SystemParamServiceHelper {
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        return Params.app(param.getAppId(), param.getOrgId());
    }

    public static Object getBillParameter(String entityName, String key) {
        return Params.bill(entityName, key);
    }
}

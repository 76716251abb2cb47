/*
 * Serves two needs of formula design screens. getFuncsXML trims the platform's common formula
 * function catalogue down to the requested function ids and serializes what is left to XML.
 * buildCalTreeNodes builds the field formula tree by calling a static StateHelper method that is
 * looked up by class name through reflection at runtime.
 */
package kd.bd.mpdm.common.utils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.sdk.annotation.SdkDeprecated;

public class ResourceFieldHelper {
    public static String getFuncsXML(List<String> supportMethod){
        // Turning the ids into a HashSet makes each membership check constant-time, and duplicate
        // ids in the input have no effect. An empty list removes every function type.
        Set<String> functionSet=new HashSet<>(supportMethod);
        FunctionTypes functionTypes=FunctionTypes.getCommonFuncs();
        Iterator<FunctionType> functionTypeIterator = functionTypes.getFunctionTypes().iterator();
        while (functionTypeIterator.hasNext()){
            FunctionType function = functionTypeIterator.next();
            String functionId=function.getId();
            if (functionSet.contains(functionId)){
                continue;
            }
            // The iterator's own remove is used so the function type list can be pruned while it
            // is being iterated.
            functionTypeIterator.remove();
        }
        return FunctionTypes.serializeToXML(functionTypes);
    }

    /**
     * 构建字段公式树
     * @param parameter
     * @return
     */
    @SdkDeprecated
    public static TreeNode buildCalTreeNodes(BillTreeBuildParameter parameter){
        try {
            // The class and method are resolved by name at runtime and invoked statically with a
            // null target. Any failure, from lookup or from inside the call, is rethrown as a
            // RuntimeException with a localized message and the original cause attached.
            Class<?> stateHelperClass = Class.forName("kd.bd.mpdm.business.state.helper.StateHelper");
            Method method = stateHelperClass.getMethod("buildCalTreeNodes", BillTreeBuildParameter.class);
            return (TreeNode) method.invoke(null,parameter);
        } catch (Exception e) {
            throw new RuntimeException(ResManager.loadKDString("构建字段树失败。","ResourceFieldHelper_new_1","bd-mpdm-common",new Object[0]),e);
        }
    }

}

/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.function;

import java.util.Collection;
import java.util.List;

import kd.bos.standin.Forms;

/** The common function types the host declared (Forms.declareFunctionType). */
public class FunctionTypes {
    private final List<FunctionType> functionTypes;

    private FunctionTypes(List<FunctionType> functionTypes) {
        this.functionTypes = functionTypes;
    }

    /** A fresh object per call: callers remove items from it. */
    public static FunctionTypes getCommonFuncs() { return new FunctionTypes(Forms.functionTypes()); }
    public Collection<FunctionType> getFunctionTypes() { return functionTypes; }

    public static String serializeToXML(FunctionTypes types) {
        StringBuilder xml = new StringBuilder("<FunctionTypes>");
        for (FunctionType type : types.functionTypes) {
            xml.append("<FunctionType id=\"").append(attr(type.getId())).append("\" name=\"").append(attr(type.getName())).append("\"/>");
        }
        return xml.append("</FunctionTypes>").toString();
    }

    private static String attr(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}

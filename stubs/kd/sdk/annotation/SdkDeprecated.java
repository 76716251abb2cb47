/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.sdk.annotation;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SdkDeprecated {}

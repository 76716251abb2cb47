/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.sdk.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SdkDeprecated {}

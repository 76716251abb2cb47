/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form;

import kd.bos.standin.Forms;

public class FormMetadataCache {
    /** A fresh config of the form: its entity is the one declared with Forms.declareEntityTypeId, else the form id. */
    public static FormConfig getFormConfig(String formId) { return new FormConfig(Forms.entityTypeId(formId)); }
}

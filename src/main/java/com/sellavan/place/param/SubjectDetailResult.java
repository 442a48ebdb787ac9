/*
 * Response holder carrying one Subject in its payload beside the SimpleResult status fields.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Subject;

public class SubjectDetailResult extends SimpleResult{

    private DataEntity data;

    public DataEntity getData() {

        return data;
    }

    public class DataEntity{
       private Subject subject;

        public Subject getSubject() {

            return subject;
        }
    }
}

/*
 * Response holder like SubjectDetailResult, except that its payload holds a single SubjectOld.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.SubjectOld;

public class SubjectOldDetailResult extends SimpleResult{

    private DataEntity data;

    public DataEntity getData() {

        return data;
    }

    public class DataEntity{
       private SubjectOld subject;

        public SubjectOld getSubject() {

            return subject;
        }
    }

}

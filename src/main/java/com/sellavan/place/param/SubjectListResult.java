/*
 * Response holder whose payload lists SubjectOld entries, not Subject ones, beside the
 * SimpleResult status fields.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.SubjectOld;

import java.util.List;

public class SubjectListResult extends SimpleResult {
    private DataEntity data;
    
      public DataEntity getData() {
        return data;
    }
    public class  DataEntity {
        private List<SubjectOld> subjectList;
        
        public List<SubjectOld> getSubjectList() {
            return subjectList;
        }
        
    }

}

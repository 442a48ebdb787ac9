/*
 * Response holder that pairs SimpleResult status fields with a payload listing SimplePost entries.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.SimplePost;

import java.util.List;

public class SimplePostListResult extends SimpleResult{
    private DataEntity data;
    
      public DataEntity getData() {
    
        return data;
    }



    public class DataEntity{
          /**
           * Private with no setter, so it is written only from inside the class or by reflection.
           */
          private List<SimplePost> postList;
        
        public List<SimplePost> getPostList() {
        
            return postList;
        }
    }
}

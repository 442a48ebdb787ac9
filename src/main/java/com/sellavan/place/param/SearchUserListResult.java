/*
 * Response holder for a user search: SimpleResult status fields plus a payload listing the matched
 * users.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.User;

import java.util.List;

public class SearchUserListResult extends SimpleResult{

        private DataEntity data;
        
        
        public DataEntity getData() {
        
            return data;
        }


        /**
         * Non-static inner class, so every instance is tied to an enclosing result object.
         */
        public class DataEntity{
            private List<User> userList;
            
            public List<User> getUserList() {
            
                return userList;
            }
        }
}

/*
 * Declares the operations that the JMX management interface exposes for user life cycle commands,
 * following the standard MBean rule of an implementation class name plus "MBean". The operations
 * fall into lookups of a member's external id, inactivation, syncing and external id updates by
 * email or login name, each update having a preview form whose longer overload adds an outputFile.
 */
package com.ibm.lconn.core.web.util.admin;

import java.util.HashMap;
import java.util.HashSet;

public interface UserLifeCycleCmdsImplMBean {

        /**
         * The int results of the sync and inactivate operations are defined by the implementation,
         * not by this interface.
         */
        public int syncAllMembersByExtId(String extAttr);
        public int previewSyncAllMembersByExtId(String extAttr, String storeUid, String outputFile);

        /**
         * Takes a raw HashMap, so a remote JMX client has to send that concrete class.
         */
        public int syncMemberByExtIdExt(String extId, HashMap extAttr);

        public String getMemberExtIdByLogin(String loginDisplayName);
        /**
         * Unlike the login lookup, the email lookup also takes an orgId.
         */
        public String getMemberExtIdByEmail(String email, String orgId);
        
        public int inactivateMemberByExtId(String extId);
        public int inactivateMemberByEmail(String email);
        public int inactivateMemberByLoginName(String loginName);
        
        /**
         * Each update operation comes as a pair: one without arguments beyond the key and one that
         * adds extAttr.
         */
        public void updateAllMemberExtIdsByLoginName();
        public void updateAllMemberExtIdsByLoginName(String extAttr);
        
        public void previewUpdateAllMemberExtIdsByLoginName();
        public void previewUpdateAllMemberExtIdsByLoginName(String extAttr, String storeUid, String outputFile);
        
        public void updateMemberExtIdByEmail(String email);
        public void updateMemberExtIdByEmail(String email, String extAttr);
        
        public void previewUpdateMemberExtIdByEmail(String email);
        public void previewUpdateMemberExtIdByEmail(String email, String mailId, String extAttr, String outputFile);
        
        /**
         * The parameter is named email although the operation selects by login name.
         */
        public void updateMemberExtIdByLoginName(String email);
        public void updateMemberExtIdByLoginName(String email, String extAttr);
        
        public void previewUpdateMemberExtIdByLoginName(String email);
        public void previewUpdateMemberExtIdByLoginName(String mailId, String input, String extAttr, String outputFile);
        
        /**
         * The batch operations take a raw HashSet named componentNames, again a concrete class a
         * remote caller must send.
         */
        public void updateMemberExtIdBatchByEmail(HashSet componentNames);
        public void updateMemberExtIdBatchByEmail(HashSet componentNames, String extAttr);

        public void previewUpdateMemberExtIdBatchByEmail(HashSet componentNames);
        public void previewUpdateMemberExtIdBatchByEmail(HashSet componentNames, String mailId, String input, String outputFile);
        
        public void updateMemberExtIdBatchByLoginName(HashSet componentNames);
        public void updateMemberExtIdBatchByLoginName(HashSet componentNames, String extAttr);

        public void previewUpdateMemberExtIdBatchByLoginName(HashSet componentNames);
        public void previewUpdateMemberExtIdBatchByLoginName(HashSet componentNames, String mailId, String input, String outputFile);
}

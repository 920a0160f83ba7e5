/*
 * Answers two yes/no questions about objects: whether an object id is excluded, which currently
 * never holds for any id, and whether an object's id and company id together form one of a fixed
 * set of pairs.
 */
package app.objfilter;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ObjIdFilter {
  
  public static boolean isExcludedObjId(int objId) {
    return false;
  }
  
  // Hard-coded object/company pairs that get special treatment.
  public static boolean isSpecialObject(ClientObjData obj) {
    // Because && binds tighter than ||, each line is one id/company pair that must match together;
    // the same id 261681 matches with three different company ids.
    return obj.ObjId == 218907 && obj.CompanyId == 22262 
        || obj.ObjId == 261681 && obj.CompanyId == 22262 
        || obj.ObjId == 260386 && obj.CompanyId == 301 
        || obj.ObjId == 29 && obj.CompanyId == 2
        || obj.ObjId == 460592 && obj.CompanyId == 22262
        || obj.ObjId == 261681 && obj.CompanyId == 901
        || obj.ObjId == 261681 && obj.CompanyId == 81
        || obj.ObjId == 262761 && obj.CompanyId == 81
        || obj.ObjId == 462685 && obj.CompanyId == 388002
        || obj.ObjId == 462649 && obj.CompanyId == 388002
        || obj.ObjId == 446787 && obj.CompanyId == 22262
        ;
  }
  
}

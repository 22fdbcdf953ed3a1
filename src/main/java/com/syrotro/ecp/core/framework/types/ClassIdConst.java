/*
 * Central list of the classId strings used across the system, plus helpers that classify a typeId
 * by its suffix and dots. A name ending in ".list" is a type list, any other name containing "."
 * is a sub-model, and getTypeId reduces either form to its base name. The wildcard and nameAlias
 * constants give the "*" and "all" spellings that match every class or type.
 */
package com.syrotro.ecp.core.framework.types;

import com.syrotro.ecp.service.tool.StringUtil;

/**
 * 分类标识: 系统中使用的ClassId都在此统一维护（在此可以查看系统已存在的ClassId）
 *
 * @Title: ClassIdConst.java
 */

public final class ClassIdConst {

    // 全类型
    public static final String ALL_CALSSID = "*";

    /**
     * The typeId wildcard, the same "*" used by the classId and full-match wildcards.
     */
    public static final String ALL_TYPEID = "*";

    // 全匹配（classId+typeId）
    public static final String ALL_MATCH = "*";

    // 全类型(nameAlias)
    public static final String ALL_TYPEID_NAMEALIAS = "all";

    // 全类型Classid(nameAlias)
    public static final String ALL_CLASSID_NAMEALIAS = "all";

    // 全匹配(nameAlias)
    public static final String ALL_MATCH_NAMEALIAS = "all";

    // 参照自己
    public static final String SELF = "@self";

    public static final String CLASSID_VO_PREFIX = "";

    /********** GRIS分类 ************/
    // 凭证类型
    public static final String CLASS_GRIS_TYPE = "gris.type";

    // 关联对象
    public static final String CLASS_GRIS_GLDX = "gldx";

    // 业务登记
    public static final String CLASS_GRIS_YWDJ = "gris.ywdj";

    // 凭证
    public static final String CLASS_GRIS_PZ = "gris.account.bill";

    // 组织机构
    public static final String CLASS_GRIS_ORG = "gris.org";

    // 系统枚举（基础类型 、枚举）
    public static final String CLASS_GRIS_ENUM = "enum";

    // 科目类型
    public static final String CLASS_GRIS_KM = "gris.km";

    // 项目分类
    public static final String CLASS_GRIS_DXFL = "dxfl";

    // 业务分类
    public static final String CLASS_GRIS_YWFL = "ywfl";

    /********** ECP框架分类 ************/
    // 数据类型
    public static final String CLASS_ECP_DATATYPE = "ecp.datatype";

    // 系统枚举项
    public static final String CLASS_ECP_SYSENUM = "ecp.sysenum";

    // 实体
    public static final String CLASS_ECP_ENTITY = "ecp.entity";

    // 项目类型
    public static final String CLASS_ECP_ITEMTYPE = "ecp.itemtype";

    // 类型(实体类型：基础类型 、数据项、实体)
    public static final String CLASS_ECP_CLASSTYPE = "ecp.type";

    // 通用表
    public static final String CLASS_ECP_GENERAL_TABLE = "ecp.table";

    // 通用表实体
    public static final String CLASS_ECP_GENERAL_TABLE_ENTITY = "ecp.tableentity";

    // 用户查询
    public static final String CLASS_ECP_QUERY = "ecp.query";
    
    // 自定义查询
    public static final String CLASS_ECP_QUERY_CUSTOM = "ecp.query.custom";

    // 逻辑规则
    public static final String CLASS_ECP_RULE = "ecp.rule";

    // 实体管理
    public static final String CLASS_ECP_ENTITY_MANAGE = "ecp.entitymanage";

    // 实体导入
    public static final String CLASS_ECP_ENTITY_EXCHANGE = "ecp.entityexchange";

    // 引用项目
    public static final String CLASS_ECP_REFTYPE = "ecp.reftype";

    //TYPELIST后缀
    private static final int DOT_LIST_LEN = 5;
    /**
     * DOT_LIST_LEN must stay equal to this suffix's length, 5.
     */
    private static final String DOT_LIST = ".list";
    private static final String C_DOT = ".";


    /**
     * 判断名称是否是类名，子实体类名 如：abc.list 格式的名称被认为是类名
     *
     * @param typeId 名称
     * @return true-表示是
     */
    public static boolean isTypeList(final String typeId) {
        // The length check rejects ".list" on its own, so a type list needs at least one character
        // before the suffix; "abc.list" qualifies, while "abc.listx" does not.
        return StringUtil.isNotEmptyString(typeId) && typeId.indexOf(DOT_LIST) != -1 &&
                typeId.length() > DOT_LIST_LEN && typeId.substring(typeId.length() - DOT_LIST_LEN).equals(DOT_LIST);
    }

    /**
     * 判断名称是否是类名，子实体类名 如：abc.list 格式的名称被认为是类名,并且去掉TypeList后缀
     *
     * @param typeId 名称
     * @return 去掉后缀后的名称，不是类名时原样返回
     */
    public static String getTypeIdForTypeList(final String typeId) {
        if (isTypeList(typeId)) {
            // "abc.list" becomes "abc"; only one suffix is cut, so "a.list.list" becomes "a.list".
            return typeId.substring(0, typeId.length() - DOT_LIST_LEN);
        }
        return typeId;
    }

    // 去掉.list后缀，或取子模型名称中第一个"."之前的部分
    public static String getTypeId(final String typeId) {
        // For example, "abc.list" gives "abc", "abc.def.ghi" gives "abc" through the sub-model
        // branch, and "abc" is returned unchanged.
        if (isTypeList(typeId)) {
            return typeId.substring(0, typeId.length() - DOT_LIST_LEN);
        }
        if (isTypeIdForSubModel(typeId)) {
            // Keeps everything before the first dot.
            return typeId.substring(0, typeId.indexOf(C_DOT));
        }
        return typeId;
    }

    // 含"."且不是.list结尾的名称视为子模型
    public static boolean isTypeIdForSubModel(final String typeId) {
        if (StringUtil.isNotEmptyString(typeId)) {
            // Type lists are checked first, so "abc.list" is not also treated as a sub-model.
            // ".list" alone fails isTypeList and so counts as a sub-model, and getTypeId turns it
            // into an empty string.
            if (isTypeList(typeId)) {
                return false;
            }
            int pos = typeId.indexOf(C_DOT);
            return pos >= 0 ? true : false;
        }
        // Null and empty names are neither a type list nor a sub-model.
        return false;
    }

    private ClassIdConst() {
        //private constructor
    }
}

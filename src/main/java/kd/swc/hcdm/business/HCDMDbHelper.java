package kd.swc.hcdm.business;

import java.util.Collections;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;

/**
 * 定调薪数据库访问工具
 */
public class HCDMDbHelper {

    /**
     * Returns a parenthesised placeholder list with count marks, for example "(?,?,?)".
     */
    public static String getFidHolder(int count) {
        return "(" + String.join(",", Collections.nCopies(count, "?")) + ")";
    }

    /**
     * Returns the result of the SQL query run with the given parameters.
     */
    public static DataSet queryDataSet(String sql, Object[] params) {
        return DB.queryDataSet("HCDMDbHelper.queryDataSet", sql, params);
    }
}

package com.prirarix.indoor.indoormapsdk.common;

import com.prirarix.indoor.indoormapsdk.layer.Layer;

import java.util.ArrayList;

/**
 * 快速排序 （针对Layer的ArrayList，按order排序）
 * 
 * 
 */

public class qSort {

    /**
     * TO 确定初始枢纽,对当前数组让其左边的值均大于等于枢纽值，右边均小于等于枢纽值
     * 
     * @Params @param L 排序队列
     * @Params @param low 开始下标值
     * @Params @param high 结束下标值
     * @Return @return
     */
    private static int getMiddle(ArrayList<Layer> L, int low, int high) {
        // Sorts in place in descending order of getOrder(). The sort is not stable, so layers with
        // equal order may swap places.
        Layer tmp = L.get(low); // 数组的第一个数作为中轴
        while (low < high) {
            // Entries at or below the pivot are skipped from the right, so larger ones move to the
            // low side. This is what makes the order descending.
            while (low < high && compare(L.get(high), tmp) <= 0) {
                high--;
            }
            L.set(low, L.get(high));// 比中轴大的记录移到低位
            while (low < high && compare(L.get(low), tmp) >= 0) {
                low++;
            }
            L.set(high, L.get(low));// 比中轴小的记录移到高位
        }
        L.set(low, tmp);// 中轴记录到位
        return low;// 返回中轴的位置
    }

    /**
     * TO 递归形式的调用
     * 
     * @Params @param L 排序队列
     * @Params @param low 排序队列
     * @Params @param high 排序队列
     * @Return void
     */
    private static void _quickSort(ArrayList<Layer> L, int low, int high) {
        if (low < high) { // 长度大于1
            int middle = getMiddle(L, low, high); // 将L分为2半
            _quickSort(L, low, middle - 1); // 对低字段表进行递归排序
            _quickSort(L, middle + 1, high); // 对高字段表进行递归排序
        }
    }

    /**
     * TO 对目标数组按order进行降序排序
     * 
     * @Params @param ar
     * @Return 成功返回0，空数组返回-1
     */
    public static int qSortArray(ArrayList<Layer> ar) {
        // An empty list is left alone and gives -1. On already-ordered input, recursion depth
        // grows with the list size.
        if (ar.size() > 0) {
            _quickSort(ar, 0, ar.size() - 1);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 比较两个Layer的order大小
     * 
     * @param obj1
     *            比较对象一
     * @param obj2
     *            比较对象二
     * @return 相等返回0，<返回负数,>返回正数
     */
    protected static int compare(Layer obj1, Layer obj2) {
        long i = obj1.getOrder() - obj2.getOrder();
        if (i != 0) {
            // Reduces the difference to -1, 0 or 1 before the cast back to int.
            i = i / Math.abs(i);
        }

        return (int) i;

    }
}

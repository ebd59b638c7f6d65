/*
 * Runs an IIR filter one sample at a time. The constructor stores the feedforward (bz) and
 * feedback (az) coefficients and zero-fills two sliding histories. Each getOutPut call pushes the
 * new input, forms the output from both histories, stores it and drops the oldest entries, so
 * calls must come in sample order. main feeds a log of one number per line through a sixth-order
 * coefficient set and prints each result.
 */
package com.prirarix.indoor.sensor.algorithm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LowPassFilter {

    /**
     * x(n)的系数
     */
    Double[] bz;

    /**
     * x(n)采样数值,输入数据
     */
    List<Double> xn;

    /**
     * y(n)的系数
     */
    Double[] az;

    /**
     * y(n)采样数值,输出数据
     */
    List<Double> yn;
    Double Norm;

    /**
     * 构造函数
     *
     * @param az
     *            y(n)的系数
     * @param bz
     *            x(n)的系数
     */
    public LowPassFilter(Double[] az, Double[] bz) {
        // When az is empty the constructor returns before any field is set, so the coefficients
        // and histories stay null.
        if (bz.length < 0 || az.length < 1) {
            return;
        }

        this.az = az;
        this.bz = bz;
        // The input history holds bz.length past inputs and the output history az.length - 1 past
        // outputs, all zero so the first samples meet a filter at rest; with the main coefficients
        // that is 5 inputs and 6 outputs.
        Double xl[] = new Double[bz.length];
        Arrays.fill(xl, 0.0);
        Double yl[] = new Double[az.length - 1];
        Arrays.fill(yl, 0.0);
        this.xn = new LinkedList<Double>(Arrays.asList(xl));
        this.yn = new LinkedList<Double>(Arrays.asList(yl));
    }
    private void normalize(Double[] xi){

        for (int j=0;j<xi.length;j++){
            xi[j]=xi[j]/Norm;
        }
    }
    private Double findMini(Double[] x,Double[] y){
        Double ret=x[0];
        for(Double i:x)
            ret=Math.min(Math.abs(ret),Math.abs(i));
        for (Double j:y)
            ret=Math.min(Math.abs(ret),Math.abs(j));
        return ret;
    }

    /**
     * Computes y(n) = sum bz[i]*x(n-i) minus sum az[i]*y(n-i) for i from 1; az[0] is never read,
     * so it acts as 1. With 5 coefficients the input list has 6 entries after the add, so i=0
     * reads index 5 (newest) and i=4 reads index 1, while yn.get(size - i) reads the output from i
     * steps back.
     */
    public double getOutPut(double x) {
        double sumX = Double.valueOf("0");
        xn.add(x);
        int i;
        for (i = 0; i < bz.length; i++) {
            sumX += bz[i] * xn.get((xn.size()-1) - i);
        }

        for (i = 1; i < az.length; i++) {
            sumX -= az[i] * yn.get(yn.size() - i);
        }
        yn.add(sumX);

        if (xn.size() > bz.length) {
            xn.remove(0);
        }
        if (yn.size() > az.length - 1) {
            yn.remove(0);
        }
        return sumX;
    }

    public static void main(String[] args) {
        Double[] bz ={7.2892e-08,   1.7231e-06,   3.9799e-06,   1.4281e-06,   5.0068e-08};
        Double[] az={1.0000 ,  -5.4373  , 12.3427 , -14.9707 ,  10.2319  ,-3.7359 ,  0.5693};
        Double[] ds = {0.0010664  ,   0.0021261 ,   0.0031593,    0.0030598,   -1.969e-18,
            -0.0070587,   -0.016519,   -0.023294,   -0.01998,    5.7513e-18   , 0.038575,
            0.090551,    0.1441,    0.18447,    0.19949,    0.18447,    0.1441,
            0.090551,    0.038575,    5.7513e-18,   -0.01998,   -0.023294,   -0.016519,
            -0.0070587,   -1.969e-18,    0.0030598,    0.0031593,    0.0021261,    0.0010664};
        Double[] az2={1.0};
        LowPassFilter lp = new LowPassFilter(az, bz);

        File file = new File("D:\\MATLAB7\\work\\sensor\\log2.txt");
        BufferedReader reader = null;
        try {
            System.out.println("以行为单位读取文件内容，一次读一行");
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int line = 0;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // A line that is not a number throws NumberFormatException, which the IOException
                // handler does not catch.
                Double createTimeStamp = Double.valueOf(tempString);

                ++line;
                double ret = lp.getOutPut(createTimeStamp);
                System.out.println("line " + line + ": " + createTimeStamp+" ret="+ret);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }
}

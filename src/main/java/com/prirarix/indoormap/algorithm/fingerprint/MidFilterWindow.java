/*
 * Provides integer 3×3 weight templates and a template smoothing pass over a rectangular int grid,
 * dividing each weighted neighbourhood sum by the template's weight total.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

public class MidFilterWindow {

	/**
	 * Size 3 gives the cross template (total 5) and 9 gives the all-ones 3×3 template (total 9);
	 * any other size leaves midWin null.
	 */
	public MidFilterWindow(int TemMatrix) {
		super();
		this.row = TemMatrix;
		this.column = TemMatrix;
		switch (this.row) {
		case 3:
			// 3*3 template
			this.midWin=new int[][] {{0,1,0},{1,1,1},{0,1,0}};
			break;
		case 9:
			//9*9template
			this.midWin=new int[][] {{1,1,1},{1,1,1},{1,1,1}};
			break;
		default:
			break;
		}
		
	} 

	/**
	 * 对原阵列进行 模板式平滑（边界处复制边缘元素）
	 * 
	 * @param datain
	 * @return
	 */
	public int[][] smooth_array(int[][] datain) {
		// Reading from a row copy means each output uses only unsmoothed neighbours; edges repeat
		// the border value and the division truncates. With test() under the cross template, cell
		// (0,0) gives (9+9+9+3+1)/5 = 6. The input array is overwritten and returned.
		int[][] window = this.midWin;
		int[][] src = new int[datain.length][];
		for (int i = 0; i < datain.length; i++)
			src[i] = datain[i].clone();
		//1.提取3*3窗口内的元素
		for (int currr = 0; currr <= datain.length - 1; currr++) {
			for (int currc = 0; currc <= datain[0].length - 1; currc++) {
				int c0 = currc - 1 < 0 ? currc : currc - 1;
				int c1 = currc + 1 > datain[0].length - 1 ? datain[0].length - 1
						: currc + 1;
				int r0 = currr - 1 < 0 ? currr : currr - 1;
				int r1 = currr + 1 > datain.length - 1 ? datain.length - 1
						: currr + 1;
				datain[currr][currc] = (src[r0][c0] * window[0][0]
						+ src[r0][currc] * window[0][1]
						+ src[r0][c1] * window[0][2]

						+ src[currr][c0] * window[1][0] + src[currr][currc]
						* window[1][1] + src[currr][c1] * window[1][2]

						+ src[r1][c0] * window[2][0]
						+ src[r1][currc] * window[2][1]
						+ src[r1][c1] * window[2][2])
						/ this.sumOne();
			}
		}
		return datain;
	}

	/**
	 * @return模板窗口总和
	 */
	public int sumOne() {
		int result = 0;
		for (int r = 0; r < midWin.length; r++)
			for (int c = 0; c < midWin[r].length; c++)
				result += midWin[r][c];
		return result;
	}

	// 测试数据
	public int[][] test() {
		int[][] ori = new int[][] { { 9, 3, 4, 0, 3, 4, 4, 5 },
				{ 1, 3, 4, 2, 3, 4, 4, 3 }, { 2, 3, 4, 2, 3, 4, 2, 9 },
				{ 2, 3, 4, 2, 3, 4, 4, 3 }, { 0, 3, 4, 2, 3, 4, 4, 5 },
				{ 2, 3, 4, 2, 3, 4, 4, 5 } };
		return ori;
	}

	public int row;
	public int column;
	public int[][] midWin;

	public static void main(String[] args) {
		MidFilterWindow temp = new MidFilterWindow(3);
		int[][] ori = temp.test();
		int[][] pass = temp.smooth_array(ori);
		System.out.println(java.util.Arrays.deepToString(pass));
	}
}

/*
 * Smooths a yaw angle in degrees with a complementary filter. The previous estimate is advanced by
 * the gyro z rate integrated over the time since the last call, then pulled toward the measured
 * yaw by a share that grows with that interval. mLastYaw and mLastTime carry state between calls,
 * so timestamps must be in nanoseconds and increasing.
 */
package com.prirarix.indoor.sensor.direction;

public class OrientationAlg {

    private static String TAG = OrientationAlg.class.getSimpleName();

    private static final float NS2S = 1.0f / 1000000000.0f;

    private float mLastYaw = 0;
    private long mLastTime = 0;
    private static final float mT = 0.8f;
    private float alpha;

    public OrientationAlg() {
    }

    public Float getCurOrientaion(long lastTime, float[] rotationMatrix,
                                  float[] gyro) {
        float yaw = 0;
        if (rotationMatrix == null || rotationMatrix.length != 3) {
            return null;
        }
        yaw = rotationMatrix[0];

        if (gyro == null || gyro.length != 3) {
            return yaw;
        }
        if (mLastTime != 0) {
            float dT = (lastTime - mLastTime) * NS2S;
            float gyroYaw = (float) Math.toDegrees(gyro[2]);

            float lastYaw = rotationMatrix[0];
            float pitch = rotationMatrix[1];
            gyroYaw *= dT;

            // complementary filter: gyro-integrated yaw blended with the measured yaw
            alpha = mT / (dT + mT);
            float predYaw = mLastYaw - gyroYaw;
            float diff = lastYaw - predYaw;
            // Wrapping makes measured -5 against predicted 350 a gap of 5 degrees, not -355.
            diff -= 360 * Math.round(diff / 360);
            mLastYaw =
                    predYaw + (1 - alpha) * diff;

            // Values at or beyond ±180 shift by 360: -185 becomes 175 and 190 becomes -170.
            mLastYaw =
                    Math.abs(mLastYaw) < 180 ? mLastYaw
                            : (mLastYaw < 0 ? ((mLastYaw + 360) % 360)
                            : ((mLastYaw - 360) % 360));
        } else {
            mLastYaw = rotationMatrix[0];
        }
        mLastTime = lastTime;
        return mLastYaw;
    }

    public static void main(String[] args) {
        float mLastYaw=-185;
        float gResult=  (float) ((mLastYaw + 360 )% 360);
        System.out.println("OrientationAlg.main() ret="+gResult);
    }

}

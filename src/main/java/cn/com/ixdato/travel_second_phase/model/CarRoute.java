/*
 * Holds a vehicle's route as a single text value.
 */
package cn.com.ixdato.travel_second_phase.model;

public class CarRoute {
    public String  carRoute;//车辆的路径

}

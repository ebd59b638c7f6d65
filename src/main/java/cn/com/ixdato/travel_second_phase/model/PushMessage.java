/*
 * Declares no fields or methods, so instances carry no data.
 */
package cn.com.ixdato.travel_second_phase.model;

public class PushMessage {
}

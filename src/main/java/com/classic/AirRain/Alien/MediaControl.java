/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.classic.AirRain.Alien;

public interface MediaControl {  
}

/*
 * Empty class whose instances carry no data; only the type itself matters.
 */
package com.sellavan.place.eventbus;

public class EventRegisterSuccess {
}

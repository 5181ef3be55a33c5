/*
 * Contract for objects that keep IObserver listeners and push integer message codes to them.
 */
package com.telleza.fooldurak4.interfaces;

public interface IObservable {
	public void registerObserver(IObserver observer);

	public void removeObserver(IObserver observer);

	public void notifyObservers(int message);

	public void notifyObservers(IObservable observer,int message);
}

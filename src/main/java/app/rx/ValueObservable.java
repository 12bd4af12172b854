/*
 * Base for Observable subclasses that carry one fixed value set at construction.
 */
package app.rx;

import io.reactivex.Observable;

public abstract class ValueObservable<K, T> extends Observable<T> {

	final K value;

	protected ValueObservable(K value) {
		this.value = value;
	}
}

package org.tordefen.dhc.async;

import org.tordefen.dhc.utils.Nullable;

/**
 * Модель нового обработчика.
 * Особенности:
 * 1) возможна не асинхронность (возвращаем просто значение T)
 */
public interface PromiseHandler<T> {
	/**
	 * @param value null для Promise<Void>
	 * @return Promise/значение любого типа для базового promise или null для any Promise
	 */
	public Object on(@Nullable T value);
}

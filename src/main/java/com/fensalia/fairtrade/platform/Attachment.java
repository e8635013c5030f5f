/*
 * Per-owner value storage where null means absent; has, getOrElse and remove are all built only on
 * the two abstract methods get and set.
 */
package com.fensalia.fairtrade.platform;

import org.jspecify.annotations.Nullable;

public interface Attachment<T> {
   @Nullable T get(Object owner);

   void set(Object owner, @Nullable T value);

   default boolean has(Object owner) {
      return get(owner) != null;
   }

   default T getOrElse(Object owner, T fallback) {
      T value = get(owner);
      return value != null ? value : fallback;
   }

   default void remove(Object owner) {
      set(owner, null);
   }
}

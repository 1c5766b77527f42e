/*
 * Guards one value with the instance lock. postValue sets it later on ThreadPool, so reads may
 * still see the old value.
 */
package app.util

import platform.ThreadPool

internal class SynchronizedValue<T>(private var value: T) {
  fun getValue(): T {
    synchronized(this) {
      return value
    }
  }

  fun setValue(newValue: T) {
    synchronized(this) {
      this.value = newValue
    }
  }

  fun postValue(newValue: T) {
    ThreadPool.executor().execute { setValue(newValue) }
  }
}

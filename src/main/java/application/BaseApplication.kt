/*
 * An open Application subclass that apps can extend; it adds no behaviour.
 */
package application

import android.app.Application

open class BaseApplication : Application()

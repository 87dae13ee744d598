/*
 * Startup component contract: AppInitializer creates each listed dependency before calling create
 * with the application context.
 */
package app.initializer;

import android.content.Context;

import java.util.List;

public interface Initializer<T> {
    // 创建组件实例
    T create(Context context);

    // 指定当前组件的依赖组件列表,只需要确保依赖列表组件在创建当前组件之前已完成创建
    List<Class<? extends Initializer<?>>> dependencies();
}

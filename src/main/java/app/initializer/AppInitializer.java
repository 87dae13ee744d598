/*
 * Finds startup components listed as metadata on the app's own InitializationProvider entry and
 * creates each one once, after its declared dependencies. discoverAndInitialize reads the provider
 * metadata and passes it to initializeFromMetadata. That method records the matching Initializer
 * classes and calls doInitialize for each. doInitialize recurses through dependencies, caches
 * results in createdComponents, and keeps an in-progress set to catch cycles. Callers share one
 * instance obtained through getInstance.
 */
package app.initializer;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.startup.InitializationProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import x0.a_2;

public final class AppInitializer {
   /**
    * Checked twice in getInstance; volatile so that a thread skipping the lock still sees a fully
    * constructed instance.
    */
   public static volatile AppInitializer sInstance;
   public static final Object sLock = new Object();
   public final Context context;
   /**
    * Holds only classes found in the metadata, not those created purely as dependencies;
    * isEagerlyInitialized reads it.
    */
   public final Set<Class<? extends Initializer<?>>> initializerClasses;
   /**
    * Maps each Initializer class to the value its create returned; a hit here skips construction
    * entirely.
    */
   public final Map<Class<?>, Object> createdComponents;

   public AppInitializer(Context context) {
      // Keeps the application context, so the singleton never holds on to whatever context the
      // first caller passed.
      this.context = context.getApplicationContext();
      this.initializerClasses = new HashSet();
      this.createdComponents = new HashMap();
   }

   public static AppInitializer getInstance(Context context) {
      if (sInstance == null) {
         synchronized(sLock) {
            if (sInstance == null) {
               // Only the first caller's context is used; contexts passed on later calls are
               // ignored.
               sInstance = new AppInitializer(context);
            }
         }
      }

      return sInstance;
   }

   public void discoverAndInitialize() {
      try {
         a_2.a("Startup");
         ComponentName provider = new ComponentName(this.context.getPackageName(), InitializationProvider.class.getName());
         // 128 is PackageManager.GET_META_DATA; without it metaData would be null and
         // initializeFromMetadata would do nothing.
         ProviderInfo providerInfo = this.context.getPackageManager().getProviderInfo(provider, 128);
         Bundle metadata = providerInfo.metaData;
         this.initializeFromMetadata(metadata);
      } catch (PackageManager.NameNotFoundException e) {
         // A provider entry absent from the manifest surfaces here as an InitializationException.
         throw new InitializationException(e);
      } finally {
         // Sits in finally so it pairs with a_2.a even when lookup or initialization throws.
         a_2.b();
      }

   }

   public void initializeFromMetadata(Bundle metadata) {
      // An entry marks a component only when its string value equals this resource string.
      String startupValue = this.context.getString(StartupResources.metadataKeyRes);
      if (metadata != null) {
         try {
            Set<Class<?>> initializingComponents = new HashSet();
            Iterator iterator = metadata.keySet().iterator();

            while(true) {
               String className;
               while(iterator.hasNext()) {
                  className = (String)iterator.next();
                  // The two-argument getString yields null for keys without a string value, so
                  // such entries never match.
                  if (startupValue.equals(metadata.getString(className, (String)null))) {
                     Class<?> clazz = Class.forName(className);
                     // Classes that load but do not implement Initializer are skipped without
                     // error.
                     if (Initializer.class.isAssignableFrom(clazz)) {
                        this.initializerClasses.add((Class<Initializer<?>>) clazz);
                     }
                  }
               }

               // Walks the whole set, including classes added by earlier calls; HashSet order is
               // unspecified, so only declared dependencies fix creation order, and
               // already-created components come back from the cache.
               iterator = this.initializerClasses.iterator();

               while(iterator.hasNext()) {
                  Class<? extends Initializer<?>> initializerClazz = (Class)iterator.next();
                  // One in-progress set is shared across all roots, so a cycle reached from any
                  // root is caught.
                  this.doInitialize(initializerClazz, initializingComponents);
               }

               return;
            }
         } catch (ClassNotFoundException e) {
            throw new InitializationException(e);
         }
      }
   }

   public final <T> T doInitialize(Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
      boolean traceEnabled = a_2.d();

      Object createdComponent;
      try {
         if (traceEnabled) {
            a_2.a(component.getSimpleName());
         }

         // Example: A depends on B and B on A. doInitialize(A) adds A and recurses into B, and B
         // recurses into A, which is still in the set, so this throws. In nested calls the
         // caller's catch wraps it in InitializationException.
         if (initializing.contains(component)) {
            String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
            throw new IllegalStateException(message);
         }

         if (this.createdComponents.containsKey(component)) {
            createdComponent = this.createdComponents.get(component);
         } else {
            initializing.add(component);

            try {
               // Requires a no-argument constructor; a missing or throwing one is wrapped by the
               // catch below.
               Object instance = component.getDeclaredConstructor().newInstance();
               Initializer<?> initializer = (Initializer)instance;
               List<Class<? extends Initializer<?>>> criterion = initializer.dependencies();
               if (!criterion.isEmpty()) {
                  Iterator iterator = criterion.iterator();

                  while(iterator.hasNext()) {
                     Class<? extends Initializer<?>> clazz = (Class)iterator.next();
                     // Dependency results are only cached here; create still receives nothing but
                     // the context.
                     if (!this.createdComponents.containsKey(clazz)) {
                        this.doInitialize(clazz, initializing);
                     }
                  }
               }

               createdComponent = initializer.create(this.context);
               // Removed only after create succeeds, so the component counts as in progress while
               // its whole dependency chain is being built.
               initializing.remove(component);
               this.createdComponents.put(component, createdComponent);
            } catch (Throwable e) {
               throw new InitializationException(e);
            }
         }
      } finally {
         a_2.b();
      }

       return (T)createdComponent;
   }

   /**
    * True only for classes listed in the metadata; a component created solely as a dependency
    * returns false.
    */
   public boolean isEagerlyInitialized(Class<? extends Initializer<?>> component) {
      return this.initializerClasses.contains(component);
   }
}

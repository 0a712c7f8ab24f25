package com.evnonor.soft.twrpmanager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric, with Apache HttpClient taken whole from the app's httpclient library: the android-all
 * jar carries a few old org.apache.http classes that would otherwise replace the library's own
 * (HttpClientBuilder fails on them), where a phone's app brings the library in its own classes.
 * The host's part of a crash: where CustomActivityOnCrash ends the app's process (System.exit), the
 * call ends in an IllegalStateException instead of ending the tests' JVM.
 */
public class PhoneRunner extends RobolectricTestRunner {
    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // org.apache.http is left to the host class loader so the library's classes win over
        // android-all's. Only instrumented classes have their System.exit calls routed to
        // interceptors, so the crash library is instrumented.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").addInstrumentedPackage("cat.ereza.customactivityoncrash.").build();
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        // Added after Robolectric's own interceptors and kept alongside them.
        interceptors.add(new ProcessEnd());
        return interceptors;
    }

    /** System.exit, made again in the sandbox (hence public, with no arguments). */
    public static final class ProcessEnd extends Interceptor {
        public ProcessEnd() {
            // Matches every call to System.exit, whatever class makes it.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (type, instance, params) -> {
                // params[0] is the boxed exit status.
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // The call site's type must be (int)void to find exit(int).
            return MethodHandles.lookup().findStatic(ProcessEnd.class, "exit", type);
        }

        public static void exit(int status) {
            // Throwing means no code after the app's System.exit runs, and the JVM stays up.
            throw new IllegalStateException("the app's process ended with " + status);
        }
    }
}

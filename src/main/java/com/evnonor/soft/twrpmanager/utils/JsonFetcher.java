package com.evnonor.soft.twrpmanager.utils;

import a.a.a.a.b.n;
import a.a.a.a.b.o;
import a.a.a.a.b_2;
import a.a.a.a.i.b.l;
import a.a.a.a.i.b.m;
import a.a.a.a.i.b.q;
import a.a.a.a.i.c.p;
import a.a.a.a.i.c_2;
import a.a.a.a.i.d.af;
import a.a.a.a.i.d.v;
import a.a.a.a.i.d.y;
import a.a.a.a.i.g_2;
import a.a.a.a.n.k;
import a.a.a.a.r;
import a.a.a.a.u;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL and parses the body as JSON. Results are kept in static fields shared by every
 * call, so concurrent calls overwrite each other's stream, text and object.
 */
public final class JsonFetcher {

    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    // constructor
    public JsonFetcher() {

    }

    /**
     * Returns the parsed object, or null when no call has parsed successfully yet.
     */
    public static JSONObject fetchJson(String url) {
        ArrayList list = null;
        try {
            // Build an HTTP client with the default configuration and request the URL
            a.a.a.a.i.b.j builder = a.a.a.a.i.b.j.a();
            // Each component below is taken from the builder when set; otherwise a default is
            // created in its place.
            a.a.a.a.n.h requestExecutor = builder.a_5;
            if (requestExecutor == null) {
                requestExecutor = new a.a.a.a.n.h((byte) 0);
            }
            a.a.a.a.e.h connectionManager = builder.e;
            if (connectionManager == null) {
                a.a.a.a.e.b.b sslSocketFactory = builder.c;
                if (sslSocketFactory == null) {
                    String[] protocols;
                    // Protocol and cipher lists are read from system properties only when
                    // builder.G is set; otherwise both stay null.
                    if (builder.G) {
                        protocols = a.a.a.a.i.b.j.a(System.getProperty("https.protocols"));
                    } else {
                        protocols = null;
                    }
                    String[] cipherSuites;
                    if (builder.G) {
                        cipherSuites = a.a.a.a.i.b.j.a(System.getProperty("https.cipherSuites"));
                    } else {
                        cipherSuites = null;
                    }
                    a.a.a.a.e.c.h hostnameVerifier = builder.b;
                    if (hostnameVerifier == null) {
                        hostnameVerifier = a.a.a.a.e.c.d.b;
                    }
                    // An explicit builder.d takes precedence, then the platform default socket
                    // factory when builder.G is set, then the fallback from a.a.a.a.e.c.e.
                    if (builder.d != null) {
                        sslSocketFactory = new a.a.a.a.e.c.d(builder.d, protocols, cipherSuites, hostnameVerifier);
                    } else if (builder.G) {
                        sslSocketFactory = new a.a.a.a.e.c.d((SSLSocketFactory) SSLSocketFactory.getDefault(), protocols, cipherSuites, hostnameVerifier);
                    } else {
                        sslSocketFactory = new a.a.a.a.e.c.d(a.a.a.a.e.c.e.a(), hostnameVerifier);
                    }
                }
                // Both the "http" and "https" schemes are registered, with the https entry using
                // the factory chosen above.
                p poolingManager = new p(new a.a.a.a.d.e().a("http", a.a.a.a.e.b.c.b()).a("https", sslSocketFactory).a());
                connectionManager = poolingManager;
                if (builder.D != null) {
                    a.a.a.a.d.f socketConfig = builder.D;
                    poolingManager.b_3.b = socketConfig;
                }
                if (builder.E != null) {
                    a.a.a.a.d.a_2 connectionConfig = builder.E;
                    poolingManager.b_3.c = connectionConfig;
                }
                // With keep-alive enabled and the default of 5 from http.maxConnections, b gets 5
                // and a gets 10.
                if (builder.G && "true".equalsIgnoreCase(System.getProperty("http.keepAlive", "true"))) {
                    int maxConnections = Integer.parseInt(System.getProperty("http.maxConnections", "5"));
                    poolingManager.b(maxConnections);
                    poolingManager.a(maxConnections * 2);
                }
                // Positive builder.N and builder.O values are applied last, so they override the
                // values from system properties.
                if (builder.N > 0) {
                    poolingManager.a(builder.N);
                }
                if (builder.O > 0) {
                    poolingManager.b(builder.O);
                }
            }
            b_2 reuseStrategy = builder.g;
            if (reuseStrategy == null) {
                // Keep-alive explicitly turned off through the property selects g_2.a; every other
                // case, including an unset property, selects c_2.a_5.
                if (builder.G && !"true".equalsIgnoreCase(System.getProperty("http.keepAlive", "true"))) {
                    reuseStrategy = g_2.a;
                } else {
                    reuseStrategy = c_2.a_5;
                }
            }
            a.a.a.a.e.b_2 keepAliveStrategy = builder.h;
            if (keepAliveStrategy == null) {
                keepAliveStrategy = a.a.a.a.i.b.f.a_5;
            }
            a.a.a.a.b.b_2 targetAuthStrategy = builder.i_3;
            if (targetAuthStrategy == null) {
                targetAuthStrategy = q.b;
            }
            a.a.a.a.b.b_2 proxyAuthStrategy = builder.j_3;
            if (proxyAuthStrategy == null) {
                proxyAuthStrategy = m.b;
            }
            o userTokenHandler = builder.k;
            if (userTokenHandler == null) {
                if (!builder.M) {
                    userTokenHandler = a.a.a.a.i.b.i.a_5;
                } else {
                    userTokenHandler = l.a;
                }
            }
            a.a.a.a.i.f.e mainExec = new a.a.a.a.i.f.e(requestExecutor, connectionManager, reuseStrategy, keepAliveStrategy,
                    targetAuthStrategy, proxyAuthStrategy, userTokenHandler);
            a.a.a.a.n.f httpProcessor = builder.l;
            if (httpProcessor == null) {
                // The user agent is builder.A, then the http.agent property when builder.G is set,
                // then the builder's constant Q.
                String userAgent = builder.A;
                if (userAgent == null) {
                    if (builder.G) {
                        userAgent = System.getProperty("http.agent");
                    }
                    if (userAgent == null) {
                        userAgent = a.a.a.a.i.b.j.Q;
                    }
                }
                a.a.a.a.n.g processorBuilder = new a.a.a.a.n.g();
                if (builder.m != null) {
                    // Null entries in builder.m and builder.o are skipped. builder.n and builder.p
                    // entries are added without a null check.
                    for (r interceptor : builder.m) {
                        if (interceptor != null) {
                            processorBuilder.a().a(interceptor);
                        }
                    }
                }
                if (builder.o != null) {
                    for (u responseInterceptor : builder.o) {
                        if (responseInterceptor != null) {
                            processorBuilder.b().a(responseInterceptor);
                        }
                    }
                }
                r[] defaultInterceptors = {new a.a.a.a.b.d.f(builder.C), new a.a.a.a.n.j(), new k(), new a.a.a.a.b.d.e(),
                        new a.a.a.a.n.l(userAgent), new a.a.a.a.b.d.g()};
                a.a.a.a.n.b<r> requestChain = processorBuilder.a();
                // Adds all six entries of defaultInterceptors in array order; the bound must match
                // the array length.
                for (int index = 0; index < 6; index++) {
                    requestChain.b(defaultInterceptors[index]);
                }
                // The K, J and L flags each turn off the pairs of additions that they guard.
                if (!builder.K) {
                    processorBuilder.a(new a.a.a.a.b.d.c());
                }
                if (!builder.J) {
                    processorBuilder.a(new a.a.a.a.b.d.b());
                }
                if (!builder.L) {
                    processorBuilder.a(new a.a.a.a.b.d.d());
                }
                if (!builder.K) {
                    processorBuilder.a(new a.a.a.a.b.d.i());
                }
                if (!builder.J) {
                    processorBuilder.a(new a.a.a.a.b.d.h());
                }
                if (builder.n != null) {
                    for (r interceptor : builder.n) {
                        processorBuilder.a(interceptor);
                    }
                }
                if (builder.p != null) {
                    for (u responseInterceptor : builder.p) {
                        processorBuilder.a(responseInterceptor);
                    }
                }
                httpProcessor = new a.a.a.a.n.i(processorBuilder.a != null ? processorBuilder.a.a() : null,
                        processorBuilder.b != null ? processorBuilder.b.a() : null);
            }
            a.a.a.a.i.f.f protocolExec = new a.a.a.a.i.f.f(mainExec, httpProcessor);
            a.a.a.a.i.f.b execChain;
            // When builder.I is set, the retry wrapper is left out and protocolExec is used
            // directly.
            if (!builder.I) {
                a.a.a.a.b.j customRetryHandler = builder.q;
                a.a.a.a.b.j retryHandler = customRetryHandler == null ? a.a.a.a.i.b.g.a_5 : customRetryHandler;
                execChain = new a.a.a.a.i.f.k(protocolExec, retryHandler);
            } else {
                execChain = protocolExec;
            }
            a.a.a.a.e.a.d routePlanner = builder.r;
            if (routePlanner == null) {
                a.a.a.a.e.l schemePortResolver = builder.f;
                if (schemePortResolver == null) {
                    schemePortResolver = a.a.a.a.i.c.j.a_5;
                }
                // The route planner uses builder.B when set, then the default ProxySelector when
                // builder.G is set, otherwise a.a.a.a.i.c.i.
                if (builder.B != null) {
                    routePlanner = new a.a.a.a.i.c.h(builder.B, schemePortResolver);
                } else if (builder.G) {
                    routePlanner = new a.a.a.a.i.c.r(schemePortResolver, ProxySelector.getDefault());
                } else {
                    routePlanner = new a.a.a.a.i.c.i(schemePortResolver);
                }
            }
            if (!builder.H) {
                a.a.a.a.b.m customRedirectStrategy = builder.s;
                a.a.a.a.b.m redirectStrategy = customRedirectStrategy == null ? a.a.a.a.i.b.h.b_3 : customRedirectStrategy;
                // Wrapping happens in this order: retry, then redirect, then unavailable-retry,
                // then backoff, so backoff ends up outermost.
                execChain = new a.a.a.a.i.f.g(execChain, routePlanner, redirectStrategy);
            }
            n unavailableRetryStrategy = builder.v;
            if (unavailableRetryStrategy != null) {
                execChain = new a.a.a.a.i.f.l(execChain, unavailableRetryStrategy);
            }
            a.a.a.a.b.c_2 backoffManager = builder.u;
            a.a.a.a.b.f backoffStrategy = builder.t;
            // Backoff is applied only when both the manager and the strategy are set.
            a.a.a.a.i.f.b finalChain = backoffManager != null && backoffStrategy != null
                    ? new a.a.a.a.i.f.a_2(execChain, backoffStrategy, backoffManager) : execChain;
            a.a.a.a.d.b authSchemes = builder.w;
            if (authSchemes == null) {
                authSchemes = new a.a.a.a.d.e<>().a("Basic", new a.a.a.a.i.a.c((byte) 0)).a("Digest", new a.a.a.a.i.a.e((byte) 0))
                        .a("NTLM", new a.a.a.a.i.a.l()).a();
            }
            a.a.a.a.d.b cookieSpecs = builder.x;
            if (cookieSpecs == null) {
                cookieSpecs = new a.a.a.a.d.e<>().a("best-match", new a.a.a.a.i.d.l((byte) 0)).a("standard", new af((byte) 0))
                        .a("compatibility", new a.a.a.a.i.d.n()).a("netscape", new v((byte) 0))
                        .a("ignoreCookies", new a.a.a.a.i.d.r()).a("rfc2109", new y((byte) 0))
                        .a("rfc2965", new af((byte) 0)).a();
            }
            a.a.a.a.b.g cookieStore = builder.y;
            if (cookieStore == null) {
                cookieStore = new a.a.a.a.i.b.c();
            }
            a.a.a.a.b.h credentialsProvider = builder.z;
            if (credentialsProvider == null) {
                if (builder.G) {
                    credentialsProvider = new a.a.a.a.i.b.p();
                } else {
                    credentialsProvider = new a.a.a.a.i.b.d();
                }
            }
            is = new a.a.a.a.i.b.k(finalChain, connectionManager, routePlanner, cookieSpecs, authSchemes, cookieStore,
                    credentialsProvider, builder.F != null ? builder.F : a.a.a.a.b.a.a_2.a,
                    builder.P != null ? new ArrayList<>(builder.P) : list).a(new a.a.a.a.b.c.f(url)).b().f();
        } catch (Exception e) {
            // ignored; a failed request shows up when the stream is read below
        }
        // Reads the body as ISO-8859-1, so every byte maps to exactly one char and no input is
        // rejected. Each line gets a trailing newline.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        // return JSON object
        return jObj;
    }
}

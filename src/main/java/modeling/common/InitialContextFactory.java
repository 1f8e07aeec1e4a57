/*
 * Builds one JNDI naming context when the class loads and serves lookups against it. The static
 * block runs the private constructor, which reads five configuration values, copies only the
 * non-blank ones into the environment properties and creates the InitialContext kept in a shared
 * static field. If creation fails, the error is logged and the field stays null, so each later
 * lookup throws a NamingException rather than a NullPointerException.
 */
package modeling.common;

import common.ConfigurationManager;
import common.LogWriter;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 모델링 시스템 컨텍스트 관리 클래스.
 * 
 */
public class InitialContextFactory {
    static {
         new InitialContextFactory();
    }

    /**
     * 기본 생성자.
     * 모델링 컨텍스트 초기화.
     *
     */
    private InitialContextFactory() {
        try {
            Properties properties = new Properties();          

            String initialContextFactory = ConfigurationManager.get("CONTEXT_INITIAL_CONTEXT_FACTORY");
            String providerURL = ConfigurationManager.get("CONTEXT_PROVIDER_URL");
            String urlPkgPrefixes = ConfigurationManager.get("CONTEXT_URL_PKG_PREFIXES");
            String securityPrincipal = ConfigurationManager.get("CONTEXT_SECURITY_PRINCIPAL");
            String securityCredentials = ConfigurationManager.get("CONTEXT_SECURITY_CREDENTIALS");

            // A null or whitespace-only value leaves the key out entirely, so JNDI uses its own
            // default for that setting instead of receiving a blank string.
            if ( initialContextFactory != null && initialContextFactory.trim().length() > 0 )
                properties.put("java.naming.factory.initial",initialContextFactory);

            if ( providerURL != null && providerURL.trim().length() > 0 )
                properties.put("java.naming.provider.url",providerURL);

            if ( urlPkgPrefixes != null && urlPkgPrefixes.trim().length() > 0 )
                properties.put("java.naming.factory.url.pkgs",urlPkgPrefixes);

            if ( securityPrincipal != null && securityPrincipal.trim().length() > 0 )
                properties.put("java.naming.security.principal",securityPrincipal);

            if ( securityCredentials != null && securityCredentials.trim().length() > 0 )
                properties.put("java.naming.security.credentials",securityCredentials);

            context = new InitialContext(properties);

        } catch (Exception e) {
            // Any exception, including a failing configuration read, is caught here so class
            // loading still succeeds; lookup then reports the missing context.
            LogWriter.WriteMLog("InitialContextFactory", e.getMessage(), LogWriter.MSG_TYPE.ERROR, e);
        }
    }

    /**
     * 모델링 시스템 컨텍스트에서 객체 조회.
     * 
     * @param jndiName 조회할 이름.
     * 
     * @return 조회된 객체.
     * 
     * @throws NamingException
     *
     */
    public static Object lookup(String jndiName) throws NamingException {
        if ( context == null )
            throw new NamingException("Naming context is not initialized");
        return context.lookup(jndiName);
    }

    /**
     * Having no initializer, this field is not reset to null after the static block above has
     * assigned it.
     */
    private static Context context;
}

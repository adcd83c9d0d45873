package com.ibm.lconn.events.internal.spi;

import com.ibm.connections.spi.events.object.ActivityStreamData;
import com.ibm.connections.spi.events.object.AttachmentData;
import com.ibm.connections.spi.events.object.Container;
import com.ibm.connections.spi.events.object.ContentData;
import com.ibm.connections.spi.events.object.ExternalRecipient;
import com.ibm.connections.spi.events.object.FlaggedContentData;
import com.ibm.connections.spi.events.object.GeneratorData;
import com.ibm.connections.spi.events.object.MembershipData;
import com.ibm.connections.spi.events.object.NotificationData;
import com.ibm.connections.spi.events.object.Organization;
import com.ibm.connections.spi.events.object.Person;
import com.ibm.connections.spi.events.object.ScopeData;
import com.ibm.connections.spi.events.object.Source;
import com.ibm.connections.spi.events.object.TargetingData;
import com.ibm.lconn.events.internal.ActionRequiredEntryOperation;
import com.ibm.lconn.events.internal.ActionRequiredEntryOperationGroup;
import com.ibm.lconn.events.internal.ActionRequiredEntryOperationPerson;
import com.ibm.lconn.events.internal.ArbitraryRecipient;
import com.ibm.lconn.events.internal.Attachment;
import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.Group;
import com.ibm.lconn.events.internal.GroupMember;
import com.ibm.lconn.events.internal.Member;
import com.ibm.lconn.events.internal.NotificationProperty;
import com.ibm.lconn.events.internal.Recipient;
import com.ibm.lconn.events.internal.next.Event35;
import com.ibm.lconn.events.internal.next.NotificationData35;
import com.ibm.lconn.events.internal.utils.AttachmentHelper;
import com.ibm.lconn.events.internal.utils.SourceHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses hand the internal event to the protected constructor. The getters that return proxies
 * build a new one on each call rather than caching it, so two calls give distinct objects that are
 * equal only where an item handler defines equality.
 */
public abstract class AbstractSPIEventImpl {

  /**
   * Read by the handlers when a proxy method is invoked rather than when the proxy is built, so a
   * proxy reflects the event's state at call time; the source application captured in getSource
   * and the Event35 reference captured in getGeneratorData are the exceptions. It is not
   * reassigned after construction in this class.
   */
  protected Event event = null;

  /**
   * Invocation handler for SPI Organization proxies over one internal organization; it answers
   * getID, getName, hashCode and equals, and any other method name yields null. Equality and hash
   * follow the wrapped organization, so proxies built at different times over equal organizations
   * compare equal and collapse in a HashSet.
   */
  public class OrganizationProxy implements InvocationHandler {

    com.ibm.lconn.events.internal.Organization org = null;

    public OrganizationProxy(com.ibm.lconn.events.internal.Organization org) {
      this.org = org;
    }

    protected com.ibm.lconn.events.internal.Organization getInternalOrganization() {
      return org;
    }

    /**
     * The instanceof test holds for the proxies made with this handler in this file, since each is
     * built for the SPI Organization interface. An InvocationTargetException is replaced by its
     * target, so callers see the underlying exception rather than the reflective wrapper.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      Object result = null;
      try {
        if (proxy instanceof com.ibm.connections.spi.events.object.Organization) {
          result = handleOrganizationMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleOrganizationMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if (name.equals("getID")) {
        result = org.getID();
      } else if (name.equals("getName")) {
        result = org.getName();
      } else if (name.equals("hashCode")) {
        result = hashCode();
      } else if (name.equals("equals")) {
        // The argument is unwrapped to its handler, so proxyA.equals(proxyB) lands in the equals
        // below and compares the two wrapped organizations; a null argument passes through
        // handlerOf unchanged and gives false.
        result = equals(handlerOf(args[0]));
      }

      return result;
    }

    /**
     * Compares handlers, not proxies: true only for another OrganizationProxy whose wrapped
     * organization equals this one by the internal Organization's own equals.
     */
    @Override
    public boolean equals(Object other) {
      if (other instanceof OrganizationProxy) {
        OrganizationProxy o = (OrganizationProxy) other;
        return org.equals(o.getInternalOrganization());
      } else {
        return false;
      }
    }

    /**
     * Kept consistent with equals by delegating to the wrapped organization; getContainer checks
     * the owning organization for null before creating this handler.
     */
    @Override
    public int hashCode() {
      return org.hashCode();
    }
  }

  /**
   * Maps the internal scope to the SPI scope one constant at a time by reference comparison. The
   * five listed constants are covered, and null or any other internal value yields null rather
   * than an exception, unlike the name-based conversions further down.
   */
  protected com.ibm.connections.spi.events.object.Event.Scope getScopeInternal(
      EventConstants.Scope scope) {

    com.ibm.connections.spi.events.object.Event.Scope scopeSPI = null;

    if (scope == EventConstants.Scope.COMMUNITY) {
      scopeSPI = com.ibm.connections.spi.events.object.Event.Scope.COMMUNITY;
    } else if (scope == EventConstants.Scope.NONPUBLIC) {
      scopeSPI = com.ibm.connections.spi.events.object.Event.Scope.NONPUBLIC;
    } else if (scope == EventConstants.Scope.ORGANIZATION) {
      scopeSPI = com.ibm.connections.spi.events.object.Event.Scope.ORGANIZATION;
    } else if (scope == EventConstants.Scope.PRIVATE) {
      scopeSPI = com.ibm.connections.spi.events.object.Event.Scope.PRIVATE;
    } else if (scope == EventConstants.Scope.PUBLIC) {
      scopeSPI = com.ibm.connections.spi.events.object.Event.Scope.PUBLIC;
    }

    return scopeSPI;
  }

  /**
   * The event is stored without a null check. Most getters dereference it directly or from a
   * handler when a proxy method runs, while the Event35 branches only test it with instanceof,
   * which is false for null.
   */
  protected AbstractSPIEventImpl(Event event) {
    this.event = event;
  }

  /**
   * Nothing is captured here: each getter call re-reads event.getActor(), so a null actor surfaces
   * only when a getter is called. hashCode and equals are those of the proxy itself; any other
   * method than the three listed yields null.
   */
  public Person getActor() {

    final Person ret = (Person) Proxy.newProxyInstance(Person.class.getClassLoader(), new Class[] {
        Person.class}, new InvocationHandler() {

      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String result = null;
        try {
          String name = method.getName();
          if (name.equals("getExtID")) {
            result = event.getActor().getExtID();
          } else if (name.equals("getDisplayName")) {
            result = event.getActor().getDisplayName();
          } else if (name.equals("getEmailAddress")) {
            result = event.getActor().getEmailAddress();
          } else if (name.equals("hashCode") || name.equals("equals")) {
            return identityMethod(proxy, name, args);
          }
        } catch (Exception e) {
          throw e;
        }

        return result;
      }

    });
    return ret;
  }

  /**
   * hashCode and equals of a proxy whose handler wraps no single item: those of the proxy itself.
   */
  private static Object identityMethod(Object proxy, String name, Object[] args) {
    if (name.equals("hashCode")) {
      return System.identityHashCode(proxy);
    }
    // Reference comparison: the proxy equals only itself, so two proxies returned by separate
    // calls to the same getter on the same event are not equal, and a null argument gives false.
    return proxy == args[0];
  }

  /**
   * The handler behind a proxy, so the handlers' equals compare handlers; any other object as is.
   */
  private static Object handlerOf(Object other) {
    // Example: if the argument is a Member proxy, its MemberProxy handler is returned and the
    // caller's instanceof check decides. A null or ordinary object is returned unchanged and fails
    // that check unless it is itself a handler of the same class.
    return other != null && Proxy.isProxyClass(other.getClass()) ? Proxy.getInvocationHandler(other) : other;
  }

  public String getImpersonatedByExtID() {
    return event.getImpersonatedByExtID();
  }

  public Container getContainer() {
    // Unlike the getters that test their data first, this one returns a proxy even when the event
    // has no container details. Each method call re-reads getContainerDetails(), so getID maps to
    // the container's UUID, and a missing container shows up only when a data method is invoked,
    // as a NullPointerException.
    final Container ret = (Container) Proxy.newProxyInstance(Container.class.getClassLoader(),
        new Class[] {Container.class}, new InvocationHandler() {

          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;
            try {
              String name = method.getName();
              // hashCode and equals are answered before any container data is read, so they work
              // even when the event has no container details.
              if (name.equals("hashCode") || name.equals("equals")) {
                return identityMethod(proxy, name, args);
              }
              if (name.equals("getID")) {
                result = event.getContainerDetails().getUUID();
              } else if (name.equals("getName")) {
                result = event.getContainerDetails().getName();
              } else if (name.equals("getHTMLPath")) {
                result = event.getContainerDetails().getHTMLPath();
              } else if (name.equals("getAtomPath")) {
                result = event.getContainerDetails().getAtomPath();
              } else if (name.equals("getOwningOrganization")) {
                // A new Organization proxy is built on each call, or null when the container has
                // no owning organization; two calls give distinct proxies that still compare equal
                // through OrganizationProxy.
                if (event.getContainerDetails().getOwningOrganization() != null) {
                  result = (Organization) Proxy.newProxyInstance(Organization.class
                      .getClassLoader(), new Class[] {Organization.class}, new OrganizationProxy(
                      event.getContainerDetails().getOwningOrganization()));
                }
              }
            } catch (Exception e) {
              throw e;
            }
            return result;

          }

        });
    return ret;
  }

  public String getID() {
    return event.getID();
  }

  public String getName() {
    return event.getName();
  }

  public MembershipData getMembershipData() {
    // The null test runs once, when this getter is called; the returned proxy re-reads
    // getMembershipData() on each method call, so it sees whatever the event holds at that moment.
    if (event.getMembershipData() == null) {
      return null;
    }

    final MembershipData ret = ((MembershipData) Proxy.newProxyInstance(MembershipData.class
        .getClassLoader(), new Class[] {MembershipData.class}, new InvocationHandler() {

      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Set<?> result = null;
        try {
          String name = method.getName();
          if (name.equals("hashCode") || name.equals("equals")) {
            return identityMethod(proxy, name, args);
          }
          // Each added member is wrapped in its own MemberProxy and collected into a new HashSet.
          // Because MemberProxy hashes and compares by the wrapped Member, equal internal members
          // become one element: an internal collection m1, m2, m1 yields a set of two proxies.
          if (name.equals("getPeopleAdded")) {
            Set<com.ibm.connections.spi.events.object.Member> tmpSet = new HashSet<com.ibm.connections.spi.events.object.Member>();
            for (Member m : event.getMembershipData().getPeopleAdded()) {
              com.ibm.connections.spi.events.object.Member tmp = (com.ibm.connections.spi.events.object.Member) Proxy
                  .newProxyInstance(com.ibm.connections.spi.events.object.Member.class
                      .getClassLoader(),
                      new Class[] {com.ibm.connections.spi.events.object.Member.class},
                      new MemberProxy(m));
              tmpSet.add(tmp);
            }
            // The set is built fresh on this call, so later changes to the event's membership data
            // do not show in a set already handed out.
            result = Collections.unmodifiableSet(tmpSet);
          } else if (name.equals("getPeopleRemoved")) {
            Set<com.ibm.connections.spi.events.object.Member> tmpSet = new HashSet<com.ibm.connections.spi.events.object.Member>();
            for (Member m : event.getMembershipData().getPeopleRemoved()) {
              com.ibm.connections.spi.events.object.Member tmp = (com.ibm.connections.spi.events.object.Member) Proxy
                  .newProxyInstance(com.ibm.connections.spi.events.object.Member.class
                      .getClassLoader(),
                      new Class[] {com.ibm.connections.spi.events.object.Member.class},
                      new MemberProxy(m));
              tmpSet.add(tmp);
            }
            result = Collections.unmodifiableSet(tmpSet);
          } else if (name.equals("getGroupsAdded")) {
            // Groups go through GroupMemberProxy rather than GroupProxy, so these SPI objects also
            // expose the group's membership role and community role.
            Set<com.ibm.connections.spi.events.object.GroupMember> tmpSet = new HashSet<com.ibm.connections.spi.events.object.GroupMember>();
            for (GroupMember m : event.getMembershipData().getGroupsAdded()) {
              com.ibm.connections.spi.events.object.GroupMember tmp = (com.ibm.connections.spi.events.object.GroupMember) Proxy
                  .newProxyInstance(com.ibm.connections.spi.events.object.GroupMember.class
                      .getClassLoader(),
                      new Class[] {com.ibm.connections.spi.events.object.GroupMember.class},
                      new GroupMemberProxy(m));
              tmpSet.add(tmp);
            }
            result = Collections.unmodifiableSet(tmpSet);
          } else if (name.equals("getGroupsRemoved")) {
            Set<com.ibm.connections.spi.events.object.GroupMember> tmpSet = new HashSet<com.ibm.connections.spi.events.object.GroupMember>();
            for (GroupMember m : event.getMembershipData().getGroupsRemoved()) {
              com.ibm.connections.spi.events.object.GroupMember tmp = (com.ibm.connections.spi.events.object.GroupMember) Proxy
                  .newProxyInstance(com.ibm.connections.spi.events.object.GroupMember.class
                      .getClassLoader(),
                      new Class[] {com.ibm.connections.spi.events.object.GroupMember.class},
                      new GroupMemberProxy(m));
              tmpSet.add(tmp);
            }
            result = Collections.unmodifiableSet(tmpSet);
          }
        } catch (Exception e) {
          throw e;
        }

        return result;
      }

    }));

    return ret;

  }

  /**
   * As with membership data, null is decided at call time and the proxy then re-reads the
   * targeting data for each method. Only getTargetGroups converts its elements; people and
   * followers are returned as read-only views of the internal sets.
   */
  public TargetingData getTargetingData() {
    if (event.getTargetingData() == null) {
      return null;
    }

    final TargetingData ret = (TargetingData) Proxy.newProxyInstance(TargetingData.class
        .getClassLoader(), new Class[] {TargetingData.class}, new InvocationHandler() {

      @SuppressWarnings("unchecked")
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Set<?> result = null;
        try {
          String name = method.getName();
          if (name.equals("hashCode") || name.equals("equals")) {
            return identityMethod(proxy, name, args);
          }
          if (name.equals("getTargetPeople")) {
            // A view, not a copy: later changes to the internal set show through, and a null set
            // from the event makes unmodifiableSet throw NullPointerException.
            result = Collections.unmodifiableSet(event.getTargetingData().getTargetPeople());
          } else if (name.equals("getTargetGroups")) {
            Set<com.ibm.connections.spi.events.object.Group> tmpSet = new HashSet<com.ibm.connections.spi.events.object.Group>();
            for (Group m : event.getTargetingData().getTargetGroups()) {
              com.ibm.connections.spi.events.object.Group tmp = (com.ibm.connections.spi.events.object.Group) Proxy
                  .newProxyInstance(com.ibm.connections.spi.events.object.Group.class
                      .getClassLoader(),
                      new Class[] {com.ibm.connections.spi.events.object.Group.class},
                      new GroupProxy(m));
              tmpSet.add(tmp);
            }
            result = Collections.unmodifiableSet(tmpSet);
          } else if (name.equals("getFollowers")) {
            result = Collections.unmodifiableSet(event.getTargetingData().getFollowers());
          }
        } catch (Exception e) {
          throw e;
        }

        return result;
      }

    });
    return ret;
  }

  /**
   * Null is decided at call time; the proxy answers the flag category, the flagged count and the
   * flagged categories, re-reading the flagged data on each invocation.
   */
  public FlaggedContentData getFlaggedContentData() {
    if (event.getFlaggedContentData() == null) {
      return null;
    }

    final FlaggedContentData ret = (FlaggedContentData) Proxy.newProxyInstance(
        FlaggedContentData.class.getClassLoader(), new Class[] {FlaggedContentData.class},
        new InvocationHandler() {

          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;
            try {
              String name = method.getName();
              if (name.equals("hashCode") || name.equals("equals")) {
                return identityMethod(proxy, name, args);
              }
              if (name.equals("getFlagCategory")) {
                result = event.getFlaggedContentData().getFlagCategory();
              } else if (name.equals("getFlaggedCount")) {
                result = event.getFlaggedContentData().getFlaggedCount();
              } else if (name.equals("getFlaggedCategories")) {
                // A missing category set is replaced by an empty one, so getFlaggedCategories does
                // not hand back null; a present set is returned as a read-only view rather than
                // copied.
                Set<String> tmpSet = null;
                if (event.getFlaggedContentData().getFlaggedCategories() != null) {
                  tmpSet = event.getFlaggedContentData().getFlaggedCategories();
                } else {
                  tmpSet = new HashSet<String>();
                }
                result = Collections.unmodifiableSet(tmpSet);
              }
            } catch (Exception e) {
              throw e;
            }
            return result;
          }

        });
    return ret;
  }

  /**
   * Null is decided at call time. The proxy serves the notification type, action names and paths,
   * subject, template parameters and three merged recipient sets, each re-read from the event per
   * call; other method names give null.
   */
  public NotificationData getNotificationData() {
    if (event.getNotificationData() == null) {
      return null;
    }

    final NotificationData ret = (NotificationData) Proxy.newProxyInstance(NotificationData.class
        .getClassLoader(), new Class[] {NotificationData.class}, new InvocationHandler() {

      @SuppressWarnings("unchecked")
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        try {
          String name = method.getName();
          if (name.equals("hashCode") || name.equals("equals")) {
            return identityMethod(proxy, name, args);
          }
          if (name.equals("getType")) {
            // The SPI getType is answered from getNotificationType of the internal data.
            result = event.getNotificationData().getNotificationType();
          } else if (name.equals("getPrimaryActionName")) {
            result = event.getNotificationData().getPrimaryActionName();
          } else if (name.equals("getPrimaryActionHTMLPath")) {
            result = event.getNotificationData().getPrimaryActionHTMLPath();
          } else if (name.equals("getSecondaryActionName")) {
            result = event.getNotificationData().getSecondaryActionName();
          } else if (name.equals("getSecondaryActionHTMLPath")) {
            result = event.getNotificationData().getSecondaryActionHTMLPath();
          } else if (name.equals("getSubject")) {
            result = event.getNotificationData().getSubject();
          } else if (name.equals("getTemplateParameters")) {
            Map<String, String> tmpMap = new HashMap<String, String>();
            if (event.getNotificationData().getTemplateProperties() == null) {
              // no template properties: build the map from the notification properties
              NotificationData35 n = (NotificationData35) event.getNotificationData();
              // The cast above assumes the notification data is a NotificationData35 whenever
              // template properties are missing; any other type throws ClassCastException there. A
              // null property collection leaves the map empty.
              if (n.getNotificationProperties() != null) {
                for (NotificationProperty p : n.getNotificationProperties()) {
                  // Values are converted with toString, so a property with a null value throws
                  // NullPointerException. If two properties share a name, the later one in
                  // iteration order replaces the earlier: a=1 then a=2 gives a map holding a=2.
                  tmpMap.put(p.getName(), p.getValue().toString());
                }
              }
            } else {
              // Here the internal map itself is wrapped, so the result is a read-only view of it
              // rather than the fresh map built in the other branch.
              tmpMap = event.getNotificationData().getTemplateProperties();
            }
            result = Collections.unmodifiableMap(tmpMap);
          } else if (name.equals("getRecipients")) {
            // To, CC and BCC are merged into one set, each list skipped when null. RecipientProxy
            // equality is by the wrapped recipient, so someone listed in both To and CC appears
            // once and the caller cannot tell which list they came from. Example: To {a, b}, CC
            // {b}, BCC null gives two elements.
            Set<com.ibm.connections.spi.events.object.Recipient> tmpSet = new HashSet<com.ibm.connections.spi.events.object.Recipient>();
            if (event.getNotificationData().getTo() != null) {
              for (Recipient toPerson : event.getNotificationData().getTo()) {
                com.ibm.connections.spi.events.object.Recipient tmp = (com.ibm.connections.spi.events.object.Recipient) Proxy
                    .newProxyInstance(com.ibm.connections.spi.events.object.Recipient.class
                        .getClassLoader(),
                        new Class[] {com.ibm.connections.spi.events.object.Recipient.class},
                        new RecipientProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            if (event.getNotificationData().getCC() != null) {
              for (Recipient toPerson : event.getNotificationData().getCC()) {
                com.ibm.connections.spi.events.object.Recipient tmp = (com.ibm.connections.spi.events.object.Recipient) Proxy
                    .newProxyInstance(com.ibm.connections.spi.events.object.Recipient.class
                        .getClassLoader(),
                        new Class[] {com.ibm.connections.spi.events.object.Recipient.class},
                        new RecipientProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            if (event.getNotificationData().getBCC() != null) {
              for (Recipient toPerson : event.getNotificationData().getBCC()) {
                com.ibm.connections.spi.events.object.Recipient tmp = (com.ibm.connections.spi.events.object.Recipient) Proxy
                    .newProxyInstance(com.ibm.connections.spi.events.object.Recipient.class
                        .getClassLoader(),
                        new Class[] {com.ibm.connections.spi.events.object.Recipient.class},
                        new RecipientProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            result = Collections.unmodifiableSet(tmpSet);
          } else if (name.equals("getExternalRecipients")) {
            // Same merge for external recipients: each ArbitraryRecipient is wrapped in an
            // ExternalRecipientProxy exposing its email address, and duplicates across the three
            // lists collapse by the wrapped object's equals.
            Set<ExternalRecipient> tmpSet = new HashSet<ExternalRecipient>();
            if (event.getNotificationData().getArbitraryTo() != null) {
              for (ArbitraryRecipient toPerson : event.getNotificationData().getArbitraryTo()) {
                ExternalRecipient tmp = (ExternalRecipient) Proxy.newProxyInstance(
                    ExternalRecipient.class.getClassLoader(),
                    new Class[] {ExternalRecipient.class}, new ExternalRecipientProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            if (event.getNotificationData().getArbitraryCC() != null) {
              for (ArbitraryRecipient toPerson : event.getNotificationData().getArbitraryCC()) {
                ExternalRecipient tmp = (ExternalRecipient) Proxy.newProxyInstance(
                    ExternalRecipient.class.getClassLoader(),
                    new Class[] {ExternalRecipient.class}, new ExternalRecipientProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            if (event.getNotificationData().getArbitraryBCC() != null) {
              for (ArbitraryRecipient toPerson : event.getNotificationData().getArbitraryBCC()) {
                ExternalRecipient tmp = (ExternalRecipient) Proxy.newProxyInstance(
                    ExternalRecipient.class.getClassLoader(),
                    new Class[] {ExternalRecipient.class}, new ExternalRecipientProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            result = Collections.unmodifiableSet(tmpSet);
          } else if (name.equals("getGroupRecipients")) {
            // Same merge for group recipients through GroupMemberProxy, so a group present in both
            // GroupTo and GroupBCC yields one element.
            Set<com.ibm.connections.spi.events.object.GroupMember> tmpSet = new HashSet<com.ibm.connections.spi.events.object.GroupMember>();
            if (event.getNotificationData().getGroupTo() != null) {
              for (GroupMember toPerson : event.getNotificationData().getGroupTo()) {
                com.ibm.connections.spi.events.object.GroupMember tmp = (com.ibm.connections.spi.events.object.GroupMember) Proxy
                    .newProxyInstance(com.ibm.connections.spi.events.object.GroupMember.class
                        .getClassLoader(),
                        new Class[] {com.ibm.connections.spi.events.object.GroupMember.class},
                        new GroupMemberProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            if (event.getNotificationData().getGroupCC() != null) {
              for (GroupMember toPerson : event.getNotificationData().getGroupCC()) {
                com.ibm.connections.spi.events.object.GroupMember tmp = (com.ibm.connections.spi.events.object.GroupMember) Proxy
                    .newProxyInstance(com.ibm.connections.spi.events.object.GroupMember.class
                        .getClassLoader(),
                        new Class[] {com.ibm.connections.spi.events.object.GroupMember.class},
                        new GroupMemberProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            if (event.getNotificationData().getGroupBCC() != null) {
              for (GroupMember toPerson : event.getNotificationData().getGroupBCC()) {
                com.ibm.connections.spi.events.object.GroupMember tmp = (com.ibm.connections.spi.events.object.GroupMember) Proxy
                    .newProxyInstance(com.ibm.connections.spi.events.object.GroupMember.class
                        .getClassLoader(),
                        new Class[] {com.ibm.connections.spi.events.object.GroupMember.class},
                        new GroupMemberProxy(toPerson));
                tmpSet.add(tmp);
              }
            }

            result = Collections.unmodifiableSet(tmpSet);
          }
        } catch (Exception e) {
          throw e;
        }

        return result;
      }

    });
    return ret;
  }

  /**
   * A read-only view of the event's own map, not a copy; a null map from the event makes
   * unmodifiableMap throw NullPointerException.
   */
  public Map<String, String> getProperties() {
    return Collections.unmodifiableMap(event.getProperties());
  }

  /**
   * Same view semantics for the related community IDs: changes to the internal set show through,
   * and a null set throws.
   */
  public Set<String> getRelatedCommunityIDs() {
    return Collections.unmodifiableSet(event.getRelatedCommunities());
  }

  /**
   * Delegates to the reference-based mapping, so an unmapped or null internal scope yields null
   * here instead of throwing.
   */
  public com.ibm.connections.spi.events.object.Event.Scope getScope() {
    com.ibm.connections.spi.events.object.Event.Scope scope = null;
    return getScopeInternal(event.getScope());
  }

  /**
   * Null is decided at call time. The person ACL comes back as a direct read-only view, while
   * group ACL entries and organizations are rewrapped in GroupProxy and OrganizationProxy on each
   * call.
   */
  public ScopeData getScopeData() {
    if (event.getScopeData() == null) {
      return null;
    }

    final ScopeData ret = (ScopeData) Proxy.newProxyInstance(ScopeData.class.getClassLoader(),
        new Class[] {ScopeData.class}, new InvocationHandler() {

          @SuppressWarnings("unchecked")
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Set<?> result = null;
            try {
              String name = method.getName();
              if (name.equals("hashCode") || name.equals("equals")) {
                return identityMethod(proxy, name, args);
              }
              if (name.equals("getPersonACL")) {
                result = Collections.unmodifiableSet(event.getScopeData().getPersonACL());
              } else if (name.equals("getGroupACL")) {
                Set<com.ibm.connections.spi.events.object.Group> tmpList = new HashSet<com.ibm.connections.spi.events.object.Group>();
                for (Group g : event.getScopeData().getGroupACL()) {
                  com.ibm.connections.spi.events.object.Group tmp = (com.ibm.connections.spi.events.object.Group) Proxy
                      .newProxyInstance(com.ibm.connections.spi.events.object.Group.class
                          .getClassLoader(),
                          new Class[] {com.ibm.connections.spi.events.object.Group.class},
                          new GroupProxy(g));
                  tmpList.add(tmp);
                }
                result = Collections.unmodifiableSet(tmpList);
              } else if (name.equals("getOrganizations")) {
                Set<Organization> tmpList = new HashSet<Organization>();
                // Each internal organization becomes its own Organization proxy; organizations
                // equal by their own equals collapse into one element.
                for (com.ibm.lconn.events.internal.Organization o : event.getScopeData()
                    .getOrganizations()) {
                  Organization tmp = (Organization) Proxy.newProxyInstance(Organization.class
                      .getClassLoader(), new Class[] {Organization.class}, new OrganizationProxy(o));
                  tmpList.add(tmp);
                }
                result = Collections.unmodifiableSet(tmpList);
              }
            } catch (Exception e) {
              throw e;
            }

            return result;
          }

        });
    return ret;
  }

  /**
   * Unlike the other handlers, this one resolves the source application once, when getSource() is
   * called, through the field initializer below. getName still re-reads event.getSource() on each
   * invocation, so the two can disagree if the event's source changes afterwards.
   */
  public Source getSource() {

    final Source ret = (Source) Proxy.newProxyInstance(Source.class.getClassLoader(),
        new Class[] {Source.class}, new InvocationHandler() {

          // Evaluated when the anonymous handler is constructed, which happens inside getSource();
          // the HTTP and HTTPS flags and URLs below come from this captured application.
          SourceHelper.Application app = SourceHelper.getApplication(event.getSource());

          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;
            try {
              String name = method.getName();
              if (name.equals("hashCode") || name.equals("equals")) {
                return identityMethod(proxy, name, args);
              }
              if (name.equals("getName")) {
                // The name is the toString of whatever the event's getSource returns, read again
                // on each call.
                result = event.getSource().toString();
              } else if (name.equals("isHTTPEnabled")) {
                // Boxed for the boolean-returning interface methods; the proxy unboxes the
                // returned Boolean for the caller.
                result = Boolean.valueOf(app.isHTTPEnabled());
              } else if (name.equals("getSourceHTTPURL")) {
                result = app.getHTTPURL();
              } else if (name.equals("isHTTPSEnabled")) {
                result = Boolean.valueOf(app.isHTTPSEnabled());
              } else if (name.equals("getSourceHTTPSURL")) {
                result = app.getHTTPSURL();
              }
            } catch (Exception e) {
              throw e;
            }
            return result;
          }

        });

    return ret;
  }

  /**
   * No null check up front: a proxy is returned for any event. Event35 is tested on each
   * invocation, and for other events each method except hashCode and equals returns null.
   */
  public ActivityStreamData getActivityStreamData() {
    final ActivityStreamData ret = (ActivityStreamData) Proxy.newProxyInstance(
        ActivityStreamData.class.getClassLoader(), new Class[] {ActivityStreamData.class},
        new InvocationHandler() {

          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Set<?> result = null;
            try {
              String name = method.getName();
              if (name.equals("hashCode") || name.equals("equals")) {
                return identityMethod(proxy, name, args);
              }
              if (event instanceof Event35) {
                Event35 internal = (Event35) event;
                if (name.equals("getActionRequiredForGroups")) {
                  Set<com.ibm.connections.spi.events.object.ActionRequiredEntryOperationGroup> tmpSet = new HashSet<com.ibm.connections.spi.events.object.ActionRequiredEntryOperationGroup>();
                  // The activity stream data is re-read on each call and its group entries are
                  // wrapped in ActionRequiredEntryOperationGroupProxy; entries equal by the
                  // wrapped object collapse into one element.
                  for (ActionRequiredEntryOperationGroup g : internal.getActivityStreamData()
                      .getActionRequiredForGroups()) {
                    com.ibm.connections.spi.events.object.ActionRequiredEntryOperationGroup tmp = (com.ibm.connections.spi.events.object.ActionRequiredEntryOperationGroup) Proxy
                        .newProxyInstance(com.ibm.connections.spi.events.object.ActionRequiredEntryOperationGroup.class
                            .getClassLoader(),
                            new Class[] {com.ibm.connections.spi.events.object.ActionRequiredEntryOperationGroup.class},
                            new ActionRequiredEntryOperationGroupProxy(g));
                    tmpSet.add(tmp);
                  }
                  result = Collections.unmodifiableSet(tmpSet);
                } else if (name.equals("getActionRequiredForPeople")) {
                  Set<com.ibm.connections.spi.events.object.ActionRequiredEntryOperationPerson> tmpSet = new HashSet<com.ibm.connections.spi.events.object.ActionRequiredEntryOperationPerson>();
                  // Person entries follow the same pattern through
                  // ActionRequiredEntryOperationPersonProxy, giving a fresh unmodifiable set per
                  // call.
                  for (ActionRequiredEntryOperationPerson p : internal.getActivityStreamData()
                      .getActionRequiredForPeople()) {
                    com.ibm.connections.spi.events.object.ActionRequiredEntryOperationPerson tmp = (com.ibm.connections.spi.events.object.ActionRequiredEntryOperationPerson) Proxy
                        .newProxyInstance(
                            ActionRequiredEntryOperationPerson.class
                                .getClassLoader(),
                            new Class[] {com.ibm.connections.spi.events.object.ActionRequiredEntryOperationPerson.class},
                            new ActionRequiredEntryOperationPersonProxy(p));
                    tmpSet.add(tmp);
                  }
                  result = Collections.unmodifiableSet(tmpSet);
                }
              }
            } catch (Exception e) {
              throw e;
            }

            return result;
          }

        });
    return ret;
  }

  /**
   * Null for events that are not Event35; otherwise the internal verb as is.
   */
  public String getVerb() {
    String result = null;
    if (event instanceof Event35) {
      Event35 internal = (Event35) event;
      result = internal.getVerb();
    }
    return result;
  }

  /**
   * Null when the event is not an Event35 or has no generator data at call time; otherwise a proxy
   * over four String getters that re-reads the generator data on each invocation.
   */
  public GeneratorData getGeneratorData() {
    GeneratorData ret = null;

    if (event instanceof Event35) {

      // Final so the anonymous handler can capture the cast event; the handler keeps using this
      // reference.
      final Event35 internal = (Event35) event;
      if (internal.getGeneratorData() == null) {
        return null;
      }

      ret = (GeneratorData) Proxy.newProxyInstance(GeneratorData.class.getClassLoader(),
          new Class[] {GeneratorData.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
              String result = null;
              try {
                String name = method.getName();
                if (name.equals("hashCode") || name.equals("equals")) {
                  return identityMethod(proxy, name, args);
                }
                if (name.equals("getId")) {
                  result = internal.getGeneratorData().getId();
                } else if (name.equals("getDisplayName")) {
                  result = internal.getGeneratorData().getDisplayName();
                } else if (name.equals("getImageURL")) {
                  result = internal.getGeneratorData().getImageURL();
                } else if (name.equals("getURL")) {
                  result = internal.getGeneratorData().getURL();
                }
              } catch (Exception e) {
                throw e;
              }

              return result;
            }
          });
    }

    return ret;
  }

  public long getTimestamp() {
    return Long.valueOf(event.getTimestamp());
  }

  /**
   *
   * Get the event type. The type will allow you to know what action occurred.
   *
   * @return the event type
   */
  public com.ibm.connections.spi.events.object.Event.Type getType() {
    // Converted by constant name through getSPIType, so the SPI Type enum needs a constant with
    // the same name as the internal one, and a null internal type throws.
    return getSPIType(event.getType());
  }

  /**
   * Handler for SPI Attachment proxies over one internal attachment, with equality and hash
   * following the wrapped attachment. As an inner class it reaches the enclosing event, which
   * getInputStream needs to find the file store.
   */
  public class AttachmentProxy implements InvocationHandler {
    Attachment attachment = null;

    public AttachmentProxy(Attachment attachment) {
      this.attachment = attachment;
    }

    protected Attachment getInternalAttachment() {
      return attachment;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof com.ibm.connections.spi.events.object.Attachment) {
          result = handleAttachmentMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleAttachmentMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if (name.equals("getVersion")) {
        result = attachment.getVersion();
      } else if (name.equals("getFileName")) {
        result = attachment.getFileName();
      } else if (name.equals("getFileSystemLocation")) {
        result = attachment.getFileSystemLocation();
      } else if (name.equals("getInputStream")) {
        // The application is resolved from the event's source on each call, and its file store
        // base location is passed together with the attachment's file-system location to
        // AttachmentHelper, which produces the stream; nothing is cached between calls.
        SourceHelper.Application a = SourceHelper.getApplication(event.getSource());
        result = AttachmentHelper.getInputStream(a.getFileStoreBaseLocation(),
            attachment.getFileSystemLocation());
      } else if (name.equals("getContentType")) {
        result = attachment.getContentType();
      } else if (name.equals("hashCode")) {
        // The handler's own hashCode delegates to the wrapped attachment, keeping the proxy's hash
        // consistent with the equality below.
        result = hashCode();
      } else if (name.equals("equals")) {
        result = equals(handlerOf(args[0]));
      }

      return result;
    }

    /**
     * Compares handlers rather than proxies: the dispatcher unwraps the proxy argument with
     * handlerOf before calling this.
     */
    @Override
    public boolean equals(Object other) {
      if (other instanceof AttachmentProxy) {
        AttachmentProxy a = (AttachmentProxy) other;
        return attachment.equals(a.getInternalAttachment());
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      return attachment.hashCode();
    }
  }

  /**
   * Handler for SPI Member proxies: getExtID passes through, getRole converts by name through
   * getSPIRole, and equality and hash follow the wrapped Member, which is what lets the membership
   * sets in getMembershipData drop duplicates.
   */
  public class MemberProxy implements InvocationHandler {
    Member member = null;

    protected Member getInternalMember() {
      return member;
    }

    public MemberProxy(Member member) {
      this.member = member;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof com.ibm.connections.spi.events.object.Member) {
          result = handleMemberMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleMemberMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if (name.equals("getExtID")) {
        result = member.getExtID();
      } else if (name.equals("getRole")) {
        // A null internal role gives a null SPI role; a role whose name has no SPI counterpart
        // makes valueOf throw IllegalArgumentException.
        com.ibm.connections.spi.events.object.Member.Role role = getSPIRole(member.getRole());
        result = role;
      } else if (name.equals("hashCode")) {
        result = hashCode();
      } else if (name.equals("equals")) {
        result = equals(handlerOf(args[0]));
      }

      return result;
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof MemberProxy) {
        MemberProxy m = (MemberProxy) other;
        return member.equals(m.getInternalMember());
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      return member.hashCode();
    }
  }

  /**
   * Handler for SPI GroupMember proxies, used for membership changes, group recipients and
   * action-required target groups; equality and hash follow the wrapped GroupMember.
   */
  public class GroupMemberProxy implements InvocationHandler {
    GroupMember member = null;

    public GroupMemberProxy(GroupMember member) {
      this.member = member;
    }

    protected GroupMember getInternalGroupMember() {
      return member;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof com.ibm.connections.spi.events.object.GroupMember) {
          result = handleMemberMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleMemberMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if (name.equals("getGroupID")) {
        // The SPI getGroupID is answered from the internal getID.
        result = member.getID();
      } else if (name.equals("getGroupType")) {
        // Converted by constant name, so this path expects a non-null type whose name exists in
        // the SPI GroupType enum; otherwise toString or valueOf throws.
        com.ibm.connections.spi.events.object.Group.GroupType type = com.ibm.connections.spi.events.object.Group.GroupType
            .valueOf(member.getType().toString());
        result = type;
      } else if (name.equals("getRole")) {
        com.ibm.connections.spi.events.object.Member.Role role = getSPIRole(member.getRole());
        result = role;
      } else if (name.equals("getCommunityRole")) {
        // A null community role maps to null; otherwise the conversion is by constant name, with
        // the same need for a matching SPI constant.
        if (member.getCommunityRole() == null) {
          result = null;
        } else {
          com.ibm.connections.spi.events.object.GroupMember.CommunityRole role = com.ibm.connections.spi.events.object.GroupMember.CommunityRole
              .valueOf(member.getCommunityRole().toString());
          result = role;
        }
      } else if (name.equals("hashCode")) {
        result = hashCode();
      } else if (name.equals("equals")) {
        result = equals(handlerOf(args[0]));
      }

      return result;
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof GroupMemberProxy) {
        GroupMemberProxy m = (GroupMemberProxy) other;
        return member.equals(m.getInternalGroupMember());
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      return member.hashCode();
    }
  }

  /**
   * Handler for SPI Group proxies used for targeting groups and group ACLs; getGroupID reads the
   * internal getID, getGroupType maps by name with null passed through, and equality follows the
   * wrapped Group.
   */
  public class GroupProxy implements InvocationHandler {
    Group group = null;

    public GroupProxy(Group group) {
      this.group = group;
    }

    protected Group getInternalGroup() {
      return group;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof com.ibm.connections.spi.events.object.Group) {
          result = handleGroupMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleGroupMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if (name.equals("getGroupID")) {
        result = group.getID();
      } else if (name.equals("getGroupType")) {
        if (group.getType() == null) {
          result = null;
        } else {
          com.ibm.connections.spi.events.object.Group.GroupType gtype = com.ibm.connections.spi.events.object.Group.GroupType
              .valueOf(group.getType().toString());
          result = gtype;
        }
      } else if (name.equals("hashCode")) {
        result = hashCode();
      } else if (name.equals("equals")) {
        result = equals(handlerOf(args[0]));
      }

      return result;
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof GroupProxy) {
        GroupProxy m = (GroupProxy) other;
        return group.equals(m.getInternalGroup());
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      return group.hashCode();
    }
  }

  /**
   * Handler for action-required entries that target a group: it reuses the parent's handling of
   * operation id, operation, hashCode and equals, and adds getTargetGroup.
   */
  public class ActionRequiredEntryOperationGroupProxy extends ActionRequiredEntryOperationProxy {

    public ActionRequiredEntryOperationGroupProxy(ActionRequiredEntryOperationGroup group) {
      super(group);
    }

    /**
     * Overrides the parent's invoke so the type test matches the SPI group interface these proxies
     * are built for. The dispatcher below is this class's own private method, not an override,
     * since the parent's is private too.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof com.ibm.connections.spi.events.object.ActionRequiredEntryOperationGroup) {
          result = handleActionRequiredMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleActionRequiredMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();

      // The parent's private dispatcher is reachable here because both classes are nested in the
      // same top-level class. A null result means either the name was not handled there or the
      // handled value was null; in the latter case the name check below does not match and null
      // stays.
      result = super.handleActionRequiredMethod(method, args);

      // don't check hashCode or equals, since those are handled in parent
      // class.
      if (result == null) {
        // The target group is wrapped in a GroupMemberProxy; the cast holds because the
        // constructor takes an ActionRequiredEntryOperationGroup. A new proxy is made per call but
        // compares equal to earlier ones over the same group.
        if (name.equals("getTargetGroup")) {
          result = Proxy.newProxyInstance(
              com.ibm.connections.spi.events.object.GroupMember.class.getClassLoader(),
              new Class[] {com.ibm.connections.spi.events.object.GroupMember.class},
              new GroupMemberProxy(((ActionRequiredEntryOperationGroup) ar).getTargetGroup()));
        }
      }

      return result;
    }

    /**
     * Requires the same subclass before comparing wrapped entries, so a group proxy and a person
     * proxy over equal entries are not equal. The parent's dispatcher calls equals virtually, so
     * proxy equality reaches this override.
     */
    @Override
    public boolean equals(Object other) {
      if (other instanceof ActionRequiredEntryOperationGroupProxy) {
        return super.equals((ActionRequiredEntryOperationGroupProxy) other);
      } else {
        return false;
      }
    }

  }

  /**
   * Person counterpart of the group handler: parent handling first, then getTargetExtId from the
   * wrapped person entry.
   */
  public class ActionRequiredEntryOperationPersonProxy extends ActionRequiredEntryOperationProxy {
    public ActionRequiredEntryOperationPersonProxy(ActionRequiredEntryOperationPerson person) {
      super(person);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof com.ibm.connections.spi.events.object.ActionRequiredEntryOperationPerson) {
          result = handleActionRequiredMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleActionRequiredMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();

      result = super.handleActionRequiredMethod(method, args);
      // don't check hashCode or equals, since those are handled in parent
      // class.
      if (result == null) {
        // Reached only when the parent returned null; the cast holds because the constructor takes
        // an ActionRequiredEntryOperationPerson.
        if (name.equals("getTargetExtId")) {
          result = ((ActionRequiredEntryOperationPerson) ar).getTargetExtId();
        }
      }

      return result;
    }

    /**
     * The inherited hashCode stays consistent with this stricter equals, since proxies equal here
     * wrap equal entries and so hash alike.
     */
    @Override
    public boolean equals(Object other) {
      if (other instanceof ActionRequiredEntryOperationPersonProxy) {
        return super.equals((ActionRequiredEntryOperationPersonProxy) other);
      } else {
        return false;
      }
    }

  }

  /**
   * Base handler for action-required entries, holding the wrapped entry that subclasses cast to
   * their specific type. Both subclasses in this file override invoke, so proxies built here reach
   * this logic through their own invoke and the super call in their dispatchers.
   */
  public abstract class ActionRequiredEntryOperationProxy implements InvocationHandler {
    protected ActionRequiredEntryOperation ar = null;

    public ActionRequiredEntryOperationProxy(ActionRequiredEntryOperation ar) {
      this.ar = ar;
    }

    protected ActionRequiredEntryOperation getInternalActionRequired() {
      return ar;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof ActionRequiredEntryOperationProxy) {
          result = handleActionRequiredMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    /**
     * Private, so subclasses call it as super.handleActionRequiredMethod rather than overriding
     * it; the hashCode() and equals() calls inside are virtual and pick up subclass overrides.
     */
    private Object handleActionRequiredMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if (name.equals("getOperationId")) {
        result = ar.getOperationId();
      } else if (name.equals("getOperation")) {
        // Mapped one constant at a time: ADD and REMOVE have SPI counterparts, and null or any
        // other internal operation gives null.
        EventConstants.ActionRequiredOperation t = ar.getOperation();
        if (t == EventConstants.ActionRequiredOperation.ADD) {
          result = com.ibm.connections.spi.events.object.ActionRequiredEntryOperation.ActionRequiredOperation.ADD;
        } else if (t == EventConstants.ActionRequiredOperation.REMOVE) {
          result = com.ibm.connections.spi.events.object.ActionRequiredEntryOperation.ActionRequiredOperation.REMOVE;
        }
      } else if (name.equals("hashCode")) {
        result = hashCode();
      } else if (name.equals("equals")) {
        result = equals(handlerOf(args[0]));
      }

      return result;
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof ActionRequiredEntryOperationProxy) {
        ActionRequiredEntryOperationProxy m = (ActionRequiredEntryOperationProxy) other;
        return ar.equals(m.getInternalActionRequired());
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      return ar.hashCode();
    }
  }

  /**
   * Retrieve the internal role enum from the SPI role object
   *
   * @param role
   *          instance from the SPI package
   * @return the Role type
   */
  protected EventConstants.Role getInternalRole(
      com.ibm.connections.spi.events.object.Member.Role role) {

    // Name-based conversion: a null role throws NullPointerException from toString, and a name
    // missing from the internal enum makes valueOf throw IllegalArgumentException.
    return EventConstants.Role.valueOf(role.toString());
  }

  /**
   * Convert an internal role to the SPI role
   *
   * @return the SPI Role, or null if no role is given
   */
  protected com.ibm.connections.spi.events.object.Member.Role getSPIRole(
      EventConstants.Role spiRole) {
    // Null maps to null; otherwise the SPI constant with the same name as the internal role is
    // returned, and a name with no SPI constant throws IllegalArgumentException.
    com.ibm.connections.spi.events.object.Member.Role role = null;
    if (spiRole != null) {
      role = com.ibm.connections.spi.events.object.Member.Role.valueOf(spiRole.toString());
    }
    return role;
  }

  /**
   * Retrieve internal type from the SPI version
   *
   * @return the internal type
   */
  protected EventConstants.Type getInternalType(com.ibm.connections.spi.events.object.Event.Type t) {
    // Name-based conversion from SPI to internal type; null or a name missing from the internal
    // enum throws.
    return EventConstants.Type.valueOf(t.toString());
  }

  /**
   * Convert an internal type to the SPI type
   *
   * @return the SPI type
   */
  protected com.ibm.connections.spi.events.object.Event.Type getSPIType(EventConstants.Type t) {
    // Name-based conversion from internal to SPI type, used by getType; null or a name missing
    // from the SPI enum throws.
    return com.ibm.connections.spi.events.object.Event.Type.valueOf(t.toString());
  }

  /**
   * Null is decided at call time; the proxy handles only getAdded, rewrapping each internal
   * attachment in an AttachmentProxy on every call so that attachments equal by the wrapped object
   * collapse into one element.
   */
  public AttachmentData getAttachmentData() {

    if (event.getAttachmentData() == null) {
      return null;
    }

    final AttachmentData ret = (AttachmentData) Proxy.newProxyInstance(AttachmentData.class
        .getClassLoader(), new Class[] {AttachmentData.class}, new InvocationHandler() {

      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Set<?> result = null;
        try {
          String name = method.getName();
          if (name.equals("hashCode") || name.equals("equals")) {
            return identityMethod(proxy, name, args);
          }
          if (name.equals("getAdded")) {
            Set<com.ibm.connections.spi.events.object.Attachment> tmpSet = new HashSet<com.ibm.connections.spi.events.object.Attachment>();

            for (Attachment a : event.getAttachmentData().getAdded()) {
              com.ibm.connections.spi.events.object.Attachment tmp = (com.ibm.connections.spi.events.object.Attachment) Proxy
                  .newProxyInstance(com.ibm.connections.spi.events.object.Attachment.class
                      .getClassLoader(),
                      new Class[] {com.ibm.connections.spi.events.object.Attachment.class},
                      new AttachmentProxy(a));
              tmpSet.add(tmp);
            }
            result = Collections.unmodifiableSet(tmpSet);
          }
        } catch (Exception e) {
          throw e;
        }

        return result;
      }

    });
    return ret;

  }

  /**
   * Handler for internal recipients used in getRecipients; getExtId passes through, and equality
   * by the wrapped Recipient is what merges the same person across To, CC and BCC.
   */
  public class RecipientProxy implements InvocationHandler {
    Recipient recipient = null;

    protected Recipient getInternalMember() {
      return recipient;
    }

    public RecipientProxy(Recipient member) {
      this.recipient = member;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof com.ibm.connections.spi.events.object.Recipient) {
          result = handleMemberMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleMemberMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if (name.equals("getExtId")) {
        result = recipient.getExtId();
      } else if (name.equals("hashCode")) {
        result = hashCode();
      } else if (name.equals("equals")) {
        result = equals(handlerOf(args[0]));
      }

      return result;
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof RecipientProxy) {
        RecipientProxy m = (RecipientProxy) other;
        return recipient.equals(m.getInternalMember());
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      return recipient.hashCode();
    }
  }

  /**
   * Handler for arbitrary recipients exposed as SPI ExternalRecipient, answering getEmailAddress;
   * equality follows the wrapped ArbitraryRecipient, which merges duplicates across the three
   * external lists.
   */
  public class ExternalRecipientProxy implements InvocationHandler {
    ArbitraryRecipient recipient = null;

    protected ArbitraryRecipient getInternalMember() {
      return recipient;
    }

    public ExternalRecipientProxy(ArbitraryRecipient member) {
      this.recipient = member;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      Object result = null;
      try {
        if (proxy instanceof ExternalRecipient) {
          result = handleMemberMethod(method, args);
        }
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      } catch (Exception e) {
        throw e;
      }
      return result;
    }

    private Object handleMemberMethod(Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if (name.equals("getEmailAddress")) {
        result = recipient.getEmailAddress();
      } else if (name.equals("hashCode")) {
        result = hashCode();
      } else if (name.equals("equals")) {
        result = equals(handlerOf(args[0]));
      }

      return result;
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof ExternalRecipientProxy) {
        ExternalRecipientProxy m = (ExternalRecipientProxy) other;
        return recipient.equals(m.getInternalMember());
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      return recipient.hashCode();
    }

  }

  /**
   * Null maps to null; otherwise conversion by constant name, so the SPI ContentType enum needs a
   * constant of the same name or valueOf throws IllegalArgumentException.
   */
  protected ContentData.ContentType getSPIContentType(EventConstants.ContentType type) {
    ContentData.ContentType ct = null;
    if (type == null) {
      ct = null;
    } else {
      ct = ContentData.ContentType.valueOf(type.toString());
    }

    return ct;
  }

}

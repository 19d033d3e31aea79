/*
 * Describes a server by name and address with a latency that is used for ordering and may change.
 * The constructor requires both strings and starts latency at Long.MAX_VALUE, so a server that was
 * never measured sorts after every measured one. setLatency updates the value and compareTo orders
 * by ascending latency. equals and hashCode use only name and address, so a latency change does
 * not affect hashing, though it can change sorted order.
 */
package com.solrefen.api.prediction;

public final class ServerInfo
    implements Comparable {
  private String serverName;
  private String serverIp;
  /**
   * volatile, so a latency written by one thread is seen by threads that call compareTo or
   * toString.
   */
  private volatile Long latency;

  @Override
  public final int compareTo(Object o) {
    final ServerInfo that = (ServerInfo) o;

    // The same instance compares as 0 without reading latency.
    if (this != that) {
      // setLatency accepts null, and a null latency on either side throws NullPointerException at
      // longValue here.
      if (this.latency.longValue() < that.latency.longValue()) {
        return -1;
      } else if (this.latency.longValue() > that.latency.longValue()) {
        return 1;
      }
    }
    return 0;
  }

  public ServerInfo(String serverName, String serverIp) {
    super();
    if (this.serverName != null) {
      throw new IllegalStateException(
          "ServerInfo is immutable. Changes cannot be made to serverName once set.");
    } else {
      if (serverName == null) {
        throw new IllegalArgumentException("serverName cannot be null");
      }
      this.serverName = serverName;
    }
    if (this.serverIp != null) {
      throw new IllegalStateException(
          "ServerInfo is immutable. Changes cannot be made to serverIp once set.");
    } else {
      if (serverIp == null) {
        throw new IllegalArgumentException("serverIp cannot be null");
      }
      this.serverIp = serverIp;
    }
    // Long.MAX_VALUE stands for an unmeasured server, which always sorts last until setLatency
    // runs.
    this.latency = new Long(Long.MAX_VALUE);
  }

  public final String getServerName() {
    return serverName;
  }

  public final String getServerIp() {
    return serverIp;
  }

  public final void setLatency(Long latency) {
    this.latency = latency;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public final int hashCode() {
    final int PRIME = 31;
    int result = 1;
    result = PRIME * result + ((serverIp == null) ? 0 : serverIp.hashCode());
    result =
        PRIME * result + ((serverName == null) ? 0 : serverName.hashCode());
    return result;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    } else if (getClass() != obj.getClass()) {
      return false;
    }

    final ServerInfo other = (ServerInfo) obj;
    if (serverIp == null) {
      if (other.serverIp != null) {
        return false;
      }
    } else if (!serverIp.equals(other.serverIp)) {
      return false;
    }
    if (serverName == null) {
      if (other.serverName != null) {
        return false;
      }
    } else if (!serverName.equals(other.serverName)) {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public final String toString() {
    return "[" + serverName + "," + serverIp + "," + latency + "]";
  }
}

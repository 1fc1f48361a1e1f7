#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it, creates the database and
# its user, and loads the mysql module's schema. Run as root. Settings: DP_DB_NAME, DP_DB_USER,
# DP_DB_PASSWORD (defaults dp_conductor, dp, dp).
set -euo pipefail
cd "$(dirname "$0")/.."
DB_NAME=${DP_DB_NAME:-dp_conductor}
DB_USER=${DP_DB_USER:-dp}
DB_PASSWORD=${DP_DB_PASSWORD:-dp}

if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'%';
SQL
mariadb "$DB_NAME" < mysql/src/main/resources/schema-mysql.sql

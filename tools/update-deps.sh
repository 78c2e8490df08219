#!/usr/bin/env bash
# Rewrites the Android <dependency> block of pom.xml (between BEGIN/END aar-closure): every
# AndroidX, Google Android/Firebase and Android-library module, flat and pinned, with its own
# dependencies excluded (their POMs are written for Gradle). Add or change a root here, then run:
#   bash tools/update-deps.sh [-r LOCAL_REPO]
cd "$(dirname "$0")/.." && exec python3 tools/aar-closure.py --pom pom.xml "$@" \
  main:androidx.appcompat:appcompat:1.7.0 \
  main:androidx.activity:activity-compose:1.9.3 \
  main:androidx.compose.material3:material3-android:1.3.1 \
  main:androidx.compose.material:material-icons-core-android:1.7.6 \
  main:androidx.navigation:navigation-compose:2.8.5 \
  main:androidx.lifecycle:lifecycle-viewmodel-compose-android:2.8.7 \
  main:androidx.lifecycle:lifecycle-process:2.8.7 \
  main:androidx.datastore:datastore-core-android:1.1.1 \
  main:androidx.localbroadcastmanager:localbroadcastmanager:1.1.0 \
  main:androidx.swiperefreshlayout:swiperefreshlayout:1.1.0 \
  main:androidx.recyclerview:recyclerview:1.3.2 \
  main:androidx.browser:browser:1.8.0 \
  main:androidx.multidex:multidex:2.0.1 \
  main:com.google.android.material:material:1.4.0 \
  main:com.google.android.gms:play-services-base:18.5.0 \
  main:com.google.firebase:firebase-messaging:24.1.0 \
  main:com.braze:android-sdk-ui:33.0.0 \
  main:com.wealthfront:magellan:1.1.0 \
  main:com.jakewharton:butterknife:10.2.3 \
  main:com.jakewharton.rxbinding2:rxbinding:2.2.0 \
  main:com.jakewharton.timber:timber:4.7.1 \
  main:com.auth0.android:jwtdecode:2.0.2 \
  main:de.hdodenhof:circleimageview:3.1.0 \
  main:com.squareup.picasso:picasso:2.71828 \
  main:com.scottyab:secure-preferences-lib:0.1.7 \
  main:com.google.code.gson:gson:2.10.1 \
  main:com.squareup.okhttp3:okhttp:3.14.9 \
  main:io.reactivex.rxjava2:rxjava:2.2.21 \
  main:com.android.support:exifinterface:28.0.0 \
  main:com.android.support:support-annotations:28.0.0 \
  test:androidx.test:monitor:1.8.0 \
  test:androidx.test:core:1.7.0 \
  test:androidx.test.ext:junit:1.3.0
